package com.ralvibex.test;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * This JUnit rule notifies {@link TestProfilerManagement} before each test.
 */
public class Profiler extends TestWatcher {

    /**
     * Notifies the profiler management that a test of the described class is starting.
     *
     * {@inheritDoc}
     */
    @Override
    public void starting(final Description description) {
        super.starting(description);

        // Only the test class is passed, not the method, so the notification cannot tell tests of
        // the same class apart.
        TestProfilerManagement.beforeTest(description.getTestClass());
    }
}
