/*
 * Lets a test instance receive Spring's TestContext from SetTestContextListener while the instance
 * is prepared.
 */
package com.ralvibex.test;

import org.jetbrains.annotations.NotNull;
import org.springframework.test.context.TestContext;

public interface TestContextAware {

	void setTestContext(@NotNull TestContext testContext);
}
