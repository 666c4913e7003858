package com.ralvibex.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs fixture classes in JUnit, as a user's build would, and keeps what they print to standard
 * output.
 */
final class FixtureRun {

    final Result m_result;
    final String m_output;

    FixtureRun(Class<?>... classes) {
        final PrintStream oldOut = System.out;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            m_result = JUnitCore.runClasses(classes);
        } finally {
            System.setOut(oldOut);
        }
        m_output = output.toString();
    }

    /**
     * The messages of the failures.
     */
    String failures() {
        final StringBuilder messages = new StringBuilder();
        for (Failure failure : m_result.getFailures()) {
            messages.append(failure.getMessage());
        }
        return messages.toString();
    }
}
