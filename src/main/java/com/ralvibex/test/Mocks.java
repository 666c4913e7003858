package com.ralvibex.test;

import org.mockito.Matchers;

/**
 * Utilities for developing NTests.
 */
public class Mocks {

    /**
     * Prevents instantiation.
     */
    private Mocks() {
    }

    /**
     * Have {@link Matchers#any} deduce parameterized type as `String`.
     *
     * @return an argument matcher that matches any string.
     */
    public static String anyString() {
        // Registers the matcher and returns null; the String type lets it fill String parameters
        // without a cast.
        return Matchers.any(String.class);
    }
}
