/*
 * JUnit rule that starts a watchdog thread for each test; if the test is still running after five
 * minutes, the watchdog logs a thread dump at error level, and finishing the test interrupts it so
 * its sleep ends silently.
 */
package com.ralvibex.test;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.ExceptionUtil;

import java.util.concurrent.TimeUnit;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class TimerWatcher extends TestWatcher {
    private static final Log log = LogFactory.getLog(TimerWatcher.class);

    private Thread m_watchdog;

    @Override
    public void finished(Description description) {
        super.finished(description);
        // Relies on starting having run first; if the dump was already logged, the watchdog has
        // exited and the interrupt has no effect.
        m_watchdog.interrupt();
    }

    @Override
    public void starting(Description description) {
        super.starting(description);
        m_watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TimeUnit.MINUTES.toMillis(5));
                    // The dump is logged once and does not stop the test.
                    log.error(ExceptionUtil.getThreadDump());
                } catch (InterruptedException ignore) {
                }
            }
        });
        m_watchdog.start();
    }

}
