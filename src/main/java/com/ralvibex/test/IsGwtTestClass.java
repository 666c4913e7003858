package com.ralvibex.test;

import com.google.common.base.Predicate;

/**
 * Predicate testing whether a class name looks like a GWT test class.
 */
public class IsGwtTestClass implements Predicate<String> {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean apply(final String className) {
        // Case-sensitive suffix test: "FooGwtTest" matches, "FooGwtTests" does not.
        return className.endsWith("GwtTest");
    }
}
