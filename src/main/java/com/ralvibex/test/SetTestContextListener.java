/*
 * A Spring test execution listener that runs the default preparation of each test instance, then
 * passes the current TestContext to instances implementing TestContextAware.
 */
package com.ralvibex.test;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

public class SetTestContextListener extends AbstractTestExecutionListener {

	@Override
	public void prepareTestInstance(TestContext testContext) throws Exception {
		super.prepareTestInstance(testContext);

		final Object target = testContext.getTestInstance();
		if (target instanceof TestContextAware)
			((TestContextAware)target).setTestContext(testContext);
	}
}
