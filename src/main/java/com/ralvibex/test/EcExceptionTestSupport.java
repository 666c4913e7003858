/*
 * Visits the methods that Annotations finds carrying @Test, with test classes included. Each
 * method whose expected exception is EcException is collected into an error string, and a
 * non-empty result fails through Assert.fail with the list.
 */
package com.ralvibex.test;

import com.ralvibex.errors.EcException;
import com.ralvibex.util.Annotations;
import com.ralvibex.util.StringUtil;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that no method annotated with `@Test` declares `expected=EcException.class`.
 */

public class EcExceptionTestSupport {

    public static void assertUseAssertEcException() throws InterruptedException {

        Annotations annotations = new Annotations().includeTests();
        String errors = annotations.visitMethods(new ErrorCollector<Method>() {
            @Override
            public boolean visit(@NotNull Method method) {
                // The annotation is read without a null check, which relies on the visit being
                // limited to Test.class.
                Test test = method.getAnnotation(Test.class);
                if (test.expected() == EcException.class) {
                    appendMember(method, "");
                }
                // Returning true lets the visit go on, so every offending method is listed.
                return true;
            }
        }, Test.class);
        if (!errors.isEmpty()) {
            Assert.fail("Don't use @Test(expected=EcException.class)," +
                    " use TestUtil.assertEcException:" + StringUtil.EOL + errors);
        }
    }

}
