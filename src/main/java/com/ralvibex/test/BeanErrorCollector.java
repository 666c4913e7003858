/*
 * Base visitor whose result is the error text that subclasses append to m_errors; getResult first
 * runs the complete hook, so a subclass can add final errors there.
 */
package com.ralvibex.test;

import org.jetbrains.annotations.NonNls;

public abstract class BeanErrorCollector<T> implements BeanVisitor<T, String> {

    @NonNls
    protected final StringBuilder m_errors = new StringBuilder();

    protected void complete() {

    }

    @Override
    public String getResult() {
        complete();
        return m_errors.toString();
    }
}
