package com.ralvibex.test;

import com.google.common.collect.ImmutableList;

import java.util.regex.Pattern;

/**
 * Allows lists of patterns to be added using a builder-like syntax.
 */
public class PatternsListBuilder {
    /**
     * Patterns are collected in the order they are added; duplicates are kept.
     */
    private final ImmutableList.Builder<Pattern> m_innerBuilder = ImmutableList.builder();

    /**
     * Adds a single pattern to the growing list.
     * @param patternString the pattern
     * @return the current patternsListBuilder the add was invoked on
     */
    public PatternsListBuilder add(final String patternString) {
        // Compiled now, so an invalid expression throws PatternSyntaxException here rather than in
        // build().
        m_innerBuilder.add(Pattern.compile(patternString));
        return this;
    }

    /**
     * Adds all of the supplied patterns to the growing list.
     * @param patternStrings the patterns
     * @return the current patternsListBuilder the addAll was invoked on
     */
    public PatternsListBuilder addAll(final String ... patternStrings) {
        for (String patternStr : patternStrings) {
            // Stops at the first invalid expression; patterns compiled before it stay in the list.
            m_innerBuilder.add(Pattern.compile(patternStr));
        }
        return this;
    }

    /**
     * Compiles all of the patterns specified so far to a new collection of patterns.
     * @return an immutable list of patterns representing all of the patterns specified so far
     */
    public ImmutableList<Pattern> build() {
        // May be called again after further adds; each call returns everything added up to that
        // point.
        return m_innerBuilder.build();
    }
}
