/*
 * A JUnit 4 runner built on Spring's runner that repeats a test method when RepeatHelper asks for
 * more than one run, and adds a fixed chain of watcher rules to every test. Logging is started
 * once when the class loads. For a repeated method, describeChild builds a suite description with
 * one numbered child per run. runChild then runs each child separately, so each run is reported on
 * its own.
 */
package com.ralvibex.test;

import com.ralvibex.log.LogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.springframework.test.context.TestContextManager;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

public class SpringTestRunner extends SpringJUnit4ClassRunner {

	private final RepeatHelper m_repeatHelper = new RepeatHelper();

	static {
		LogUtil.start();
	}

	public SpringTestRunner(@NotNull Class<?> cls) throws InitializationError {
		super(cls);
		m_repeatHelper.configure();
		// Registered before any test instance is prepared, so the first test is lazywired too.
		getTestContextManager().registerTestExecutionListeners(new LazywiredTestExecutionListener());
	}

	@Override
	protected Description describeChild(@NotNull FrameworkMethod method) {
		final int times = m_repeatHelper.repeats(method);
		// For 3 runs of method foo, this yields a suite named "foo(foo x3)" with children foo#1,
		// foo#2 and foo#3.
		if (times > 1) {
			final Description description = Description.createSuiteDescription(testName(method) + "(" + testName(method) + " x" + times + ")",
					method.getAnnotations());
			for (int i = 1; i <= times; ++i)
				description.addChild(
						Description.createTestDescription(getTestClass().getJavaClass(), testName(method) + '#' + i, method.getAnnotations()));
			return description;
		}

		return super.describeChild(method);
	}

	@Override
	protected void runChild(@NotNull FrameworkMethod frameworkMethod, RunNotifier notifier) {
		final int times = m_repeatHelper.repeats(frameworkMethod);
		if (times > 1) {
			final Description description = describeChild(frameworkMethod);
			// methodBlock is called once per child, so each run gets a newly created test instance
			// and its own rules.
			for (Description child : description.getChildren())
				runLeaf(methodBlock(frameworkMethod), child, notifier);
			return;
		}

		super.runChild(frameworkMethod, notifier);
	}

	@Override
	protected List<TestRule> getTestRules(Object target) {
		final TestContextManager testContextManager = getTestContextManager();
		// getTestRules is called for each test instance, so every instance is handed the manager
		// before its rules are built.
		if (target instanceof TestContextManagerAware)
			((TestContextManagerAware)target).setTestContextManager(testContextManager);

		final List<TestRule> rules = super.getTestRules(target);
		rules.add(new LogWatcher());
		rules.add(new TestLogger(target));

		rules.add(new MockitoRule(target));
		rules.add(new MemoryWatcher(target));
		rules.add(new ThreadWatcher());

		rules.add(new TimerWatcher());

		return rules;
	}
}
