/*
 * Fails a test when a test class in the caller's package has no @RunWith naming TestRunner or
 * SpringTestRunner. assertTestRunner passes a MethodErrorCollector to Annotations, which visits
 * the @Test methods under that package. The collector reports each declaring class once, and the
 * collected text becomes the failure message.
 */
package com.ralvibex.test;

import com.ralvibex.util.Annotations;
import com.ralvibex.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

public class RunWithTestRunnerSupport {

    /**
     * getClass() makes the scanned package that of the concrete subclass, not this class.
     */
    protected void assertTestRunner() throws InterruptedException {
        final String errors = new Annotations()
            .includeTests()
            .visitMethods(new MethodErrorCollector(), getClass().getPackage().getName(), Test.class);

        if (!errors.isEmpty())
            Assert.fail("Test classes without @RunWith(TestRunner.class)" + StringUtil.EOL + errors);
    }

    private static class MethodErrorCollector extends ErrorCollector<Method> {

        private final Collection<Class<?>> m_classes = new HashSet<Class<?>>();

        @Override
        public boolean visit(@NotNull Method method) {
            final Class<?> cls = method.getDeclaringClass();

            try {
                // Loaded by name through the test class's own loader; when that loader can't find
                // it, the exemption is skipped and the remaining checks go on.
                final Class gwt = cls.getClassLoader().loadClass("com.googlecode.gwt.test.GwtTestWithMockito");
                if (gwt.isAssignableFrom(cls))
                    return true;
            }
            catch (ClassNotFoundException ignored) {}

            final String packageName = cls.getPackage().getName();
            if (packageName.startsWith("com.ralvibex.log") ||
                packageName.startsWith("com.ralvibex.timer") ||
                packageName.startsWith("com.ralvibex.util"))
            {
                return true;
            }

            if (!m_classes.add(cls))
                return true; // Already checked this class

            final RunWith runWith = cls.getAnnotation(RunWith.class);
            if (runWith == null)
                appendClass(cls, "no @RunWith annotation");
            else {
                // Runners are compared by identity, so a subclass of either runner is reported as
                // incorrect.
                if (runWith.value() != TestRunner.class && runWith.value() != SpringTestRunner.class)
                    appendClass(cls, "incorrect @RunWith annotation: " + runWith.value().getSimpleName());
            }

            return true;
        }
    }
}
