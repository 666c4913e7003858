package com.ralvibex.test;

import org.jetbrains.annotations.NotNull;
import org.junit.runner.Description;

/**
 * Reduces the memory held by the watched instance once each test has finished.
 *
 * @see TestResourceManagement
 */
public class MemoryWatcher extends TargetRule {

    /**
     * Creates a new memory watcher attached to the supplied instance.
     *
     * @param target the instance to be watched
     */
    public MemoryWatcher(@NotNull final Object target) {
        super(target);
    }

    @Override
    protected void finished(final Description description) {
        // TestWatcher calls finished whether the test passed or failed, so memory is reduced after
        // every test.
        super.finished(description);

        // delegate the quest
        TestResourceManagement.reduceMemoryUsage(m_target);
    }
}
