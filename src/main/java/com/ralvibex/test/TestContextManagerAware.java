/*
 * Lets a test instance receive the TestContextManager, which SpringTestRunner passes in while
 * gathering its rules.
 */
package com.ralvibex.test;

import org.jetbrains.annotations.NotNull;
import org.springframework.test.context.TestContextManager;

public interface TestContextManagerAware {

	void setTestContextManager(@NotNull TestContextManager testContextManager);
}
