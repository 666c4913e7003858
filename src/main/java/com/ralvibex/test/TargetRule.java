/*
 * A JUnit TestWatcher base that keeps the test instance it watches, so subclasses can inspect it.
 */
package com.ralvibex.test;

import org.jetbrains.annotations.NotNull;
import org.junit.rules.TestWatcher;

public class TargetRule extends TestWatcher {

    protected final Object m_target;
    
    public TargetRule(@NotNull Object target) {
        m_target = target;
    }
}
