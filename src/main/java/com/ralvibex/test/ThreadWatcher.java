/*
 * JUnit rule that records the running threads when a test starts and, when it finishes, checks
 * through TestResourceManagement that none remain beyond them; the super calls sit in finally so
 * they still run if capture or check throws.
 */
package com.ralvibex.test;

import java.util.Map;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class ThreadWatcher extends TestWatcher {
    private Map<Long, String> m_threadMap;

    @Override
    public void finished(Description description) {
        try {
            TestResourceManagement.assertNoMoreThreads(m_threadMap);
        } finally {
            super.finished(description);
        }
    }

    @Override
    public void starting(Description description) {
        try {
            m_threadMap = TestResourceManagement.captureCurrentThreads();
        } finally {
            super.starting(description);
        }
    }
}
