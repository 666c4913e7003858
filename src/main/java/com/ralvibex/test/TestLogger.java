/*
 * A JUnit rule that logs BEGIN, then SUCCEEDED or FAILED, then END for each test, and keeps the
 * current test's name in a thread-local. starting sets the name before anything is logged. The
 * outcome and finished callbacks read the name, and finished clears it at the end. Through
 * getTestName, other code on the same thread can read the name while the test runs.
 */
package com.ralvibex.test;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.ReflectionUtil;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.junit.runner.Description;

public class TestLogger extends TargetRule {

    private static final Log log = LogFactory.getLog(TestLogger.class);
    
    @NotNull
    @NonNls
    private static final ThreadLocal<String> s_testName = new ThreadLocal<String>();

    TestLogger(@NotNull Object target) {
        super(target);
    }

    @Override
    public void failed(Throwable e, Description description) {
        super.failed(e, description);
        log.error(e);
        log.info("FAILED %s", getTestName());
    }

    @Override
    public void finished(Description description) {
        super.finished(description);
        log.info("END %s", getTestName());
        // Cleared only after END is logged, because getTestName asserts that the value is set.
        s_testName.set(null);
    }

    @Override
    protected void starting(Description description) {
        final Method method = ReflectionUtil.getMethod(m_target.getClass(), description.getMethodName());
        final String testName = method.getDeclaringClass().getSimpleName() + '.' + method.getName();
        s_testName.set(testName);

        log.info("BEGIN %s", getTestName());

        super.starting(description);
    }

    @Override
    protected void succeeded(Description description) {
        super.succeeded(description);
        log.info("SUCCEEDED %s", getTestName());
    }

    @NotNull
    @NonNls
    public static String getTestName() {
        // With assertions disabled, this returns null instead of failing.
        assert s_testName.get() != null : "Are you missing @RunWith(TestRunner.class)?";
        return s_testName.get();
    }
}
