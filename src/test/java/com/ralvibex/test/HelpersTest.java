/*
 * Exercises the helpers a user's test calls: the EcException assertion and its mismatch report,
 * and runMain capturing both streams while NtestAssert names the caller. It also covers the
 * chaining Hibernate Criteria stubs and the scripted TestConsole.
 */
package com.ralvibex.test;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * The helpers that a user's test calls.
 */
public class HelpersTest {

    /**
     * Throws with code, location and message all set, so every comparison in assertEcException has
     * a value to check.
     */
    private static final Callable<Object> THROWS = new Callable<Object>() {
        @Override
        public Object call() {
            throw new EcException(ErrorCode.InvalidArgument, "project", "Bad value 7 for size");
        }
    };

    @Test
    public void assertEcExceptionChecksCodeLocationAndMessage() throws Exception {
        // The message is a format filled with 7 and then read as a regular expression, so Bad
        // value 7 for .* matches Bad value 7 for size.
        TestUtil.assertEcException(THROWS, ErrorCode.InvalidArgument, "project", "Bad value %d for .*", 7);

        final String mismatch = Assert.assertThrows(AssertionError.class,
                () -> TestUtil.assertEcException(THROWS, ErrorCode.NoCredentials, "job", "Bad value")).getMessage();
        // One message lists code, location and message, each as expected and actual with the
        // differing part in brackets, followed by the thrown exception's stack trace.
        Assert.assertTrue(mismatch, mismatch.matches("(?s)\\s+Operation exception mismatch:\\s+"
                + "\terror   : expected:<NoCredentials> but was:<InvalidArgument>\\s+"
                + "\tlocation: expected:<\\[job]> but was:<\\[project]>\\s+"
                + "\tmessage : expected:<Bad value\\[]> but was:<Bad value\\[ 7 for size]>\\s+"
                + "\tOperationException stack trace:\\s+\tcom.ralvibex.errors.EcException: InvalidArgument: Bad value 7 for size.*"));

        // A callable that returns normally, here with an empty list, fails with this fixed
        // message.
        Assert.assertEquals("Should have thrown EcException", Assert.assertThrows(AssertionError.class,
                () -> TestUtil.assertEcException(Collections::emptyList, ErrorCode.InvalidArgument)).getMessage());
    }

    public static class Printing {
        public static void main(String[] args) {
            System.out.print("out " + args[0]);
            System.err.print("err " + args[1]);
            // These assertions do not stop main. The failing ones print their report to standard
            // output, and the equal nulls print nothing.
            NtestAssert.assertEq("expected", "actual", "compare %s", "strings");
            NtestAssert.assertEq((Object) null, null, "nulls are equal");
            NtestAssert.fail("failed");
        }
    }

    @Test
    public void runMainCapturesBothStreamsAndNtestAssertNamesTheCaller() throws Throwable {
        final Pair<String, String> output = TestUtil.runMain(Printing.class, null, "a", "b");
        // Line numbers are replaced by N before comparing. The first report follows out a with no
        // line break between them.
        Assert.assertEquals(String.format("out a---------------------------------------------------------%n"
                + "HelpersTest.java:N:main: assertEq failed (compare strings):%n"
                + "---------------------------------------------------------%n"
                + "----- Expected value:%nexpected%n----- Value from test was:%nactual%n-----"
                + "---------------------------------------------------------%n"
                + "HelpersTest.java:N:main: assertion failed (failed):%n"
                + "---------------------------------------------------------%n"), output.getFirst().replaceAll("java:\\d+:", "java:N:"));
        Assert.assertEquals("err b", output.getSecond());
    }

    @Test
    public void stubbedCriteriaChainsAndMatchesCriteriaByText() {
        final Criteria criteria = Mockito.mock(Criteria.class);
        final Criteria matched = Mockito.mock(Criteria.class);
        // After stubbing, the chained add, addOrder and setMaxResults calls keep working, and list
        // gives an empty list.
        HibernateMocks.stubCriteria(criteria);
        // criterion matches by text, so a separately built Restrictions.eq with equal arguments
        // selects this stub.
        Mockito.when(criteria.add(HibernateMocks.criterion(Restrictions.eq("name", "x")))).thenReturn(matched);

        Assert.assertTrue(criteria.add(Restrictions.eq("id", 1)).addOrder(Order.asc("name")).setMaxResults(5).list().isEmpty());
        Assert.assertSame(matched, criteria.add(Restrictions.eq("name", "x")));
        Mockito.verify(criteria).addOrder(HibernateMocks.order(Order.asc("name")));
        Mockito.verify(criteria, Mockito.times(2)).add(Mockito.any(Criterion.class));
    }

    @Test
    public void testConsoleFeedsScriptedInput() {
        final TestConsole console = new TestConsole("first\nsecond\nsecret\n".getBytes());
        Assert.assertEquals("first", console.readLine("Name: "));
        // A null prompt still reads the next line. Once the input runs out, readLine gives null.
        Assert.assertEquals("second", console.readLine(null));
        Assert.assertArrayEquals("secret".toCharArray(), console.readPassword("Password: "));
        Assert.assertNull(console.readLine(null));
    }
}
