/*
 * A plain JUnit 4 runner that repeats a method when RepeatHelper reports more than one run, and
 * wraps each test in the same watcher rules as SpringTestRunner. Logging starts once when the
 * class loads. describeChild turns a repeated method into a suite of numbered children. runChild
 * runs a new method block for each child, so every repetition is a separate test with its own
 * instance and rules.
 */
package com.ralvibex.test;

import com.ralvibex.log.LogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

public class TestRunner extends BlockJUnit4ClassRunner {

	private final RepeatHelper m_repeatHelper = new RepeatHelper();

	static {
		LogUtil.start();
	}

	public TestRunner(@NotNull Class<?> cls) throws InitializationError {
		super(cls);
		m_repeatHelper.configure();
	}

	@Override
	protected Description describeChild(@NotNull FrameworkMethod method) {
		final int times = m_repeatHelper.repeats(method);
		if (times > 1) {
			final Description description = Description.createSuiteDescription(testName(method) + "(" + testName(method) + " x" + times + ")",
					method.getAnnotations());
			for (int i = 1; i <= times; ++i) {
				final String name = testName(method) + '#' + i;
				// Children share the test class and annotations; only the "#n" suffix, counted
				// from 1, tells them apart, as testSave#1 and testSave#2 for two runs.
				description.addChild(Description.createTestDescription(getTestClass().getJavaClass(), name, method.getAnnotations()));
			}
			return description;
		}

		return super.describeChild(method);
	}

	@Override
	protected void runChild(@NotNull FrameworkMethod frameworkMethod, RunNotifier notifier) {
		final int times = m_repeatHelper.repeats(frameworkMethod);
		if (times > 1) {
			final Description description = describeChild(frameworkMethod);
			for (Description child : description.getChildren())
				runLeaf(methodBlock(frameworkMethod), child, notifier);
			return;
		}
		// A count of one or less takes the standard single run.
		super.runChild(frameworkMethod, notifier);
	}

	@Override
	protected List<TestRule> getTestRules(@NotNull Object target) {
		// Rules follow any the test class declares itself. Unlike SpringTestRunner, no context
		// manager is handed to the instance.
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
