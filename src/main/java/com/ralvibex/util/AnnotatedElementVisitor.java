package com.ralvibex.util;

import java.lang.reflect.AnnotatedElement;

import org.jetbrains.annotations.NotNull;

/**
 * Visits classes or their members.
 *
 * @param <T> the kind of element visited
 * @param <R> the result
 */
public interface AnnotatedElementVisitor<T extends AnnotatedElement, R> {

    /**
     * Returning false stops the walk.
     */
    boolean visit(@NotNull T element);

    R getResult();
}
