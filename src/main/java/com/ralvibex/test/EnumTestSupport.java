/*
 * Checks the enum classes found in the calling subclass's own package, since the package comes
 * from getClass(). assertEnums reports enums whose constant names are out of case-insensitive
 * alphabetical order and shows a unified diff for each. assertMaxLength reports enums whose public
 * MAX_LENGTH differs from EnumUtil's computed longest length. Both take exempt classes, and each
 * exemption is used up when its class is met. Any exemption left over is reported as cruft, so the
 * list must stay in step with the enums.
 */
package com.ralvibex.test;

import com.ralvibex.util.Classes;
import com.ralvibex.util.EnumUtil;
import com.ralvibex.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import difflib.DiffUtils;
import difflib.Patch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

public class EnumTestSupport {


    /**
     * Adds one block to m_errors for each unsorted enum. Its complete hook adds a line for each
     * exemption that went unused.
     */
    private static class UnsortedEnumCollector extends ErrorCollector<Class<?>> {

        private final Collection<Class<? extends Enum<?>>> m_exceptions;

        UnsortedEnumCollector(@NotNull Collection<Class<? extends Enum<?>>> exceptions) {
            // Copied so that removing matched exemptions never changes the caller's collection.
            m_exceptions = new ArrayList<>(exceptions);
        }

        @Override
        public boolean visit(@NotNull Class<?> cls) {
            @SuppressWarnings("ReuseOfLocalVariable")
            Class<Enum<?>> enumClass = (Class<Enum<?>>) cls;
            String className = cls.getName();
            // Client classes return before the exemption check, so listing one as an exemption
            // leaves it unused and reported as cruft.
            if (className.startsWith("com.ralvibex.commander.client.")) {
                // Skip client classes
                return true;
            }
            // remove takes out one occurrence, so a class listed twice leaves its second entry to
            // be reported as cruft.
            if (m_exceptions.remove(enumClass)) {
                return true;
            }
            List<String> unsorted = new ArrayList<>(
                    Collections2.transform(Arrays.asList(enumClass.getEnumConstants()),
                            new Function<Enum<?>, String>() {
                                @Override
                                public String apply(Enum<?> input) {
                                    return input.name();
                                }
                            }));
            List<String> sorted = new ArrayList<>(unsorted);
            // Example: constants BETA, alpha, Gamma sort to alpha, BETA, Gamma. The lists then
            // differ, so the class is reported.
            Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            if (!sorted.equals(unsorted)) {
                m_errors.append(className).append(StringUtil.EOL);
                Patch<String> patch = DiffUtils.diff(unsorted, sorted);
                // The diff runs from the declared order to the sorted order with one line of
                // context. Each diff line is indented by a tab under the class name.
                List<String> diffs = DiffUtils.generateUnifiedDiff("unsorted", "sorted", unsorted, patch, 1);
                for (String diff : diffs) {
                    m_errors.append('\t').append(diff).append(StringUtil.EOL);
                }
            }
            return true;
        }

        @Override
        protected void complete() {
            super.complete();
            for (Class<?> cls : m_exceptions) {
                appendClass(cls, "Cruft in exceptions list");
            }
        }
    }

    protected void assertEnums(@NotNull Collection<Class<? extends Enum<?>>> exceptions)
            throws InterruptedException {
        String errors = new Classes().visit(
                new UnsortedEnumCollector(exceptions),
                Classes.instanceOf(Enum.class),
                getClass().getPackage().getName());
        if (!errors.isEmpty()) {
            Assert.fail("Enum problem:" + StringUtil.EOL + errors);
        }
    }


    protected void assertMaxLength(
            @NotNull Collection<Class<? extends Enum<?>>> exceptionsIn
    ) throws IllegalAccessException {
        StringBuilder errors = new StringBuilder();
        // Copied so that matched exemptions can be removed and the leftovers reported.
        Collection<Class<? extends Enum<?>>> exceptions = new ArrayList<>(exceptionsIn);
        Iterable<Class<? extends Enum<?>>> classIterable = new Classes().findClasses(
                Classes.instanceOf(Enum.class), getClass().getPackage().getName());
        for (Class<? extends Enum<?>> enumCls : classIterable) {
            if (exceptions.remove(enumCls)) {
                continue;
            }
            Field maxLength;
            try {
                // getField finds public fields only, so a non-public MAX_LENGTH is reported as
                // missing.
                maxLength = enumCls.getField("MAX_LENGTH");
            } catch (NoSuchFieldException ignored) {
                errors.append("No MAX_LENGTH field in ").append(enumCls).append(StringUtil.EOL);
                continue;
            }
            // Passing null is allowed because MAX_LENGTH is read as a static field.
            int enumMaxLength = maxLength.getInt(null);
            int actualMaxLength = EnumUtil.getEnumMaxLength(enumCls);
            if (enumMaxLength != actualMaxLength) {
                errors.append("Enum ").append(enumCls.getName()).append(" has incorrect MAX_LENGTH value. Is ")
                        .append(enumMaxLength).append(" should be ")
                        .append(actualMaxLength).append(StringUtil.EOL);
            }
        }
        if (!exceptions.isEmpty()) {
            errors.append("Cruft in exceptions list: ").append(StringUtil.EOL).append(StringUtil.join(exceptions, StringUtil.EOL));
        }
        // All problems are gathered first, so one failure lists every enum at once.
        if (errors.length() > 0) {
            Assert.fail(errors.toString());
        }
    }


}
