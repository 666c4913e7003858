package com.ralvibex.example;

import com.ralvibex.log.LogFactory;
import com.ralvibex.test.Expected;
import com.ralvibex.test.Repeat;
import com.ralvibex.test.TestRunner;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;

/**
 * A user's test class: logged BEGIN and END lines, a mock, a repeated test and an expected logged
 * exception.
 */
@RunWith(TestRunner.class)
public class Example {

    @Mock
    private List<String> m_names;

    @Test
    @Repeat(2)
    public void mockedList() {
        Mockito.when(m_names.size()).thenReturn(3);
        Assert.assertEquals(3, m_names.size());
    }

    @Test
    @Expected(types = IllegalStateException.class)
    public void loggedException() {
        LogFactory.getLog(Example.class).error(new IllegalStateException("logged on purpose"));
    }
}
