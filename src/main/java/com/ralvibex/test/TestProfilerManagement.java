/*
 * Marks a profiler generation boundary whenever the test class changes. The static initializer
 * creates the profiler controller by reflection, or keeps null. beforeTest compares the given
 * class with the last one seen. When they differ and a controller exists, it runs GC and advances
 * the generation, labelled with the previous class's simple name.
 */
package com.ralvibex.test;

import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TestProfilerManagement {

    @Nullable
    private static final Object s_yjpController;

    private static final AtomicReference<Class<?>> s_currentClass = new AtomicReference<Class<?>>();

    static {
        @Nullable Object yjpController = null;
        try {
            final Class<?> yjpClass = Class.forName("com.yourkit.api.Controller");
            yjpController = ReflectionUtil.newInstance(yjpClass);
        }
        catch (Exception ignored) {}
        s_yjpController = yjpController;
    }
    
    private TestProfilerManagement() {}

    public static void beforeTest(@NotNull Class<?> testClass) {
        final Class<?> currentClass = s_currentClass.get();
        // Nothing happens on the first call, since there is no previous class yet, or when
        // consecutive tests share a class.
        if (s_yjpController != null && currentClass != null && currentClass != testClass) {
            System.gc();
            try {
                // use reflection to avoid dependency on yjp API jar
                final Method method = s_yjpController.getClass().getMethod("advanceGeneration", String.class);
                method.invoke(s_yjpController, currentClass.getSimpleName());
            }
            catch (Exception e) {
                throw ExceptionUtil.wrapNonInterruptable(e);
            }
        }

        // Recorded on every call, even when there is no controller.
        s_currentClass.set(testClass);
    }
}
