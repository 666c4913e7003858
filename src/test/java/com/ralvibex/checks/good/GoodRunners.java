package com.ralvibex.checks.good;

import com.ralvibex.test.RunWithTestRunnerSupport;
import com.ralvibex.test.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A package whose test classes run with TestRunner.
 */
public class GoodRunners extends RunWithTestRunnerSupport {

    @RunWith(TestRunner.class)
    public static class WithRunner {
        @Test
        public void runs() {
        }
    }
}
