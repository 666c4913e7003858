/*
 * Fixture for the runner check: one test class with no RunWith and one run by JUnit4. NoRunner
 * also gives the EcException check a test that expects EcException through the Test annotation.
 */
package com.ralvibex.checks.bad;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.test.RunWithTestRunnerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

/**
 * Test classes without TestRunner, one of them expecting EcException.
 */
public class BadRunners extends RunWithTestRunnerSupport {

    public static class NoRunner {
        @Test(expected = EcException.class)
        public void expectsEcException() {
            throw new EcException(ErrorCode.InvalidArgument, null, null);
        }
    }

    @RunWith(JUnit4.class)
    public static class OtherRunner {
        @Test
        public void runs() {
        }
    }
}
