package com.ralvibex.test;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.spi.AppenderAttachable;

import com.ralvibex.log.LogFactory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.slf4j.ILoggerFactory;

/**
 * This is a special {@link org.junit.rules.TestRule} that detects and interprets log messages as they are delivered.
 */
public class LogWatcher extends TestWatcher {

    /**
     * All log events captured by this watcher.
     */
    private final Collection<ILoggingEvent> m_entries = new ArrayList<ILoggingEvent>();

    /**
     * The appender this watcher is adding to and removing from the root logger.
     */
    @NotNull
    private final LogAppender m_appender = new LogAppender();

    /**
     * The most recently detected {@link Expected} annotation.
     */
    @Nullable
    private Expected m_expected;

    /**
     * Create a new watcher.
     */
    LogWatcher() {
        // Identifies this appender when it is attached to the root logger.
        m_appender.setName("LogWatcher");
    }

    /**
     * Prints the log messages that were logged during the failed test.
     *
     * {@inheritDoc}
     */
    @Override
    protected void failed(Throwable e, @NotNull final Description description) {
        super.failed(e, description);

        // Logging threads add entries under the same lock, so the list can't change while it is
        // printed.
        synchronized (m_entries) {
            if (!m_entries.isEmpty()) {
                printLogEntries(description);
            }
        }
    }

    /**
     * Removes the rule's log appender from the root logger.
     *
     * {@inheritDoc}
     */
    @Override
    protected void finished(final Description description) {
        super.finished(description);

        // Detach first, then stop; the appender is started again when the next test begins.
        getLogger().detachAppender(m_appender);
        m_appender.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void starting(@NotNull final Description description) {
        // AppenderBase drops events while it is not started, so starting before attaching loses
        // nothing logged after the attach.
        m_appender.start();

        super.starting(description);

        // attach at the start of each test so that only this test's messages are captured
        getLogger().addAppender(m_appender);

        // Discards entries left from the previous test, including anything logged by other threads
        // since the attach.
        synchronized (m_entries) {
            m_entries.clear();
        }

        // locate the test's expected exceptions
        for (Annotation annotation : description.getAnnotations()) {
            if (!(annotation instanceof Expected)) {
                continue;
            }

            // The first Expected annotation wins; returning here skips the reset below.
            m_expected = (Expected) annotation;
            return;
        }

        // no expected exceptions for this test
        m_expected = null;
    }

    /**
     * Fails the test if an exception that wasn't expected was logged during the specified test.
     *
     * {@inheritDoc}
     */
    @Override
    protected void succeeded(@NotNull final Description description) {
        // Logged exceptions are checked only for tests that otherwise passed; a failed test just
        // prints its log.
        super.succeeded(description);

        synchronized (m_entries) {
            // nth counts only events carrying a throwable, so plain messages don't shift
            // positions. Ignored exceptions take no position: with types={A} and ignoreAll={B},
            // logging B then A puts A at position 0, and the test passes.
            int nth = 0;

            for (ILoggingEvent event : m_entries) {
                if (event.getThrowableProxy() == null) {
                    continue;
                }

                // The first mismatch throws, so later events are not examined.
                if (!expected(nth, event.getThrowableProxy())) {
                    final String message = String.format("Unexpected exception logged in thread %s: %s %s %s",
                                                         event.getThreadName(), event.getLevel(), event.getLoggerName(),
                                                         event.getMessage());

                    // if the event is reconstructed from a Throwable, it is safe to log it in detail here.
                    if (event.getThrowableProxy() instanceof ThrowableProxy
                            && ((ThrowableProxy) event.getThrowableProxy()).getThrowable() != null) {
                        // The logged Throwable becomes the cause, so its stack trace is reported
                        // with the failure.
                        printLogEntries(description);
                        throw new RuntimeException(message,
                                                   ((ThrowableProxy) event.getThrowableProxy()).getThrowable());
                    } else {
                        // Only a proxy is available, so its trace text is printed before failing.
                        System.err.println(ThrowableProxyUtil.asString(event.getThrowableProxy()));
                        printLogEntries(description);
                        throw new RuntimeException(message);
                    }
                }

                if (!ignored(event.getThrowableProxy())) {
                    nth++;
                }
            }
        }
    }

    /**
     * Log messages are permitted if they are either {@link Expected} or {@link Expected#ignoreAll() to be ignored}.
     *
     * @param nth a counter that increments by one for every exception tested
     * @param t   an exceptional message to match.
     *
     * @return <code>true</code> only if the message is either ignored or otherwise expected
     */
    private boolean expected(int nth, @NotNull IThrowableProxy t) {
        // Without an Expected annotation, any logged exception fails the test.
        if (m_expected == null) {
            return false;
        }

        // note that all supplied expectations must be satisfied for this to contribute true.
        String expectedClass = null;
        String actualClass = t.getClassName();
        String actualMessage = t.getMessage();

        // expectations are all ordered lists so they are directly comparable
        if (nth < m_expected.types().length) {
            // Positions beyond the end of types() or messages() leave the expectation null.
            expectedClass = m_expected.types()[nth].getName();
        }

        String expectedMessage = null;
        if (nth < m_expected.messages().length) {
            expectedMessage = m_expected.messages()[nth];
        }

        // a few disjoined cases to consider
        if (ignored(t)) {
            // class is to be ignored
            return true;
        } else if ((expectedClass != null) && (expectedMessage != null)) {
            // When both a type and a message are expected at this position, both must match.
            return expectedClass.equals(actualClass) && expectedMessage.equals(actualMessage);
        } else if (expectedClass != null) {
            return expectedClass.equals(actualClass);
        } else if (expectedMessage != null) {
            return expectedMessage.equals(actualMessage);
        } else {
            // No expectation at this position means more exceptions were logged than were
            // declared.
            return false;
        }
    }

    /**
     * Tells whether the exception's class is one that {@link Expected#ignoreAll()} lists, at any position.
     */
    private boolean ignored(@NotNull IThrowableProxy t) {
        // Reached only with an Expected annotation present.
        for (Class<?> cls : m_expected.ignoreAll()) {
            if (cls.getName().equals(t.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints all messages logged during the test, together with the stack traces of any logged throwables.
     *
     * @param description describes the completed test
     */
    private void printLogEntries(@NotNull final Description description) {
        // Nothing was captured, so no header is printed.
        if (m_entries.isEmpty()) {
            return;
        }

        System.err.println("Messages logged during " + description.getMethodName() + ":");
        for (ILoggingEvent event : m_entries) {
            System.err
                  .printf("%s %s: %s%n", event.getLevel().toString(), event.getLoggerName(),
                             event.getFormattedMessage());

            // Entries without a throwable print only their message line.
            if (event.getThrowableProxy() != null) {

                // a throwable can be either
                if (event.getThrowableProxy() instanceof ThrowableProxy) {
                    // the original exception
                    ((ThrowableProxy) event.getThrowableProxy()).getThrowable().printStackTrace(System.err);
                } else {
                    // or a list of stack trace element proxies
                    for (StackTraceElementProxy e : event.getThrowableProxy().getStackTraceElementProxyArray()) {
                        // Printed one element per line, since no Throwable exists to print a stack
                        // trace.
                        System.err.println(e);
                    }
                }
            }
        }
    }

    /**
     * Get the root logger cast to a logback-specific interface.
     *
     * @return an instance for attaching and detaching {@link #m_appender}
     */
    private AppenderAttachable getLogger() {

        // the native factory is expected to be logback's logger context
        final ILoggerFactory factory = LogFactory.getNativeFactory();
        // The assert runs only with -ea; without it, another factory fails with ClassCastException
        // on the cast below.
        assert (factory instanceof LoggerContext);
        final LoggerContext context = (LoggerContext) factory;

        // the appender needs the logger context before it is attached
        m_appender.setContext(context);

        // "ROOT" is logback's root logger name, so events reaching the root through additive
        // loggers are captured.
        return context.getLogger("ROOT");
    }

    /**
     * An {@link ch.qos.logback.core.Appender} that passes messages straight up to the host.
     */
    private class LogAppender extends AppenderBase<ILoggingEvent> {

        /**
         * Passes the message to the host.
         *
         * {@inheritDoc}
         */
        @Override
        protected void append(final ILoggingEvent eventObject) {
            // Called on whichever thread logged, so additions share the watcher's lock.
            synchronized (m_entries) {
                m_entries.add(eventObject);
            }
        }
    }
}
