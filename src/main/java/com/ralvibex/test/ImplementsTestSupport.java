package com.ralvibex.test;

import com.ralvibex.util.AnnotatedElementVisitor;
import com.ralvibex.util.Classes;
import com.ralvibex.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

/**
 * Support for tests that check that <tt>implements</tt> clauses are sorted.
 */
public class ImplementsTestSupport {

    /**
     * Ensures that <tt>implements</tt> clauses are sorted.
     *
     * @throws InterruptedException if the current thread is interrupted while waiting
     */
    protected void interfacesAreSorted(@NotNull @NonNls String... packageNames) throws InterruptedException {

        // report every class whose implements clause isn't sorted
        final AnnotatedElementVisitor<Class<?>, String> visitor = new ErrorCollector<Class<?>>() {

            @Override
            public boolean visit(@NotNull final Class<?> cls) {

                // get a list of all interfaces, as simple names
                final List<String> unsorted = new ArrayList<>(Collections2.transform(Arrays.asList(cls.getInterfaces()),
                                                                       new Function<Class<?>, String>() {

                    // Maps each interface to its simple name, so interfaces are compared without
                    // their package.
                    @Override
                    public String apply(final Class<?> input) {
                        return input.getSimpleName();
                    }
                }));

                // sort in case-insensitive order
                final List<String> sorted = new ArrayList<String>(unsorted);
                // Sorting is stable, so names equal apart from case keep their declared order.
                // Example: [Serializable, Comparable] sorts to [Comparable, Serializable] and is
                // reported.
                Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);

                // if they differ, then add a patch to the report that can be used to fix the issue directly
                if (!sorted.equals(unsorted)) {
                    // The problem text is empty because the diff lines that follow describe the
                    // problem.
                    appendClass(cls, "");

                    // unified diff with one line of context
                    final Patch<String> patch = DiffUtils.diff(unsorted, sorted);
                    // One line of context, with "unsorted" and "sorted" as the file headers.
                    final List<String> diffs = DiffUtils.generateUnifiedDiff("unsorted", "sorted", unsorted, patch, 1);
                    for (String diff : diffs) {
                        m_errors.append('\t').append(diff).append(StringUtil.EOL);
                    }
                }

                // process all other classes too
                return true;
            }
        };

        // visit all classes looking for violations
        final String errors = new Classes().visit(visitor, packageNames);
        // An empty result means no class was reported.
        if (!errors.isEmpty()) {
            Assert.fail("Unsorted implements lists:" + StringUtil.EOL + errors);
        }
    }
}
