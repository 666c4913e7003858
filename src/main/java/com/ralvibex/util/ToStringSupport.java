package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Base for classes whose text is built by {@link #onToString}; subclasses add their fields.
 */
public abstract class ToStringSupport {

    @NotNull
    public ToString onToString(@NotNull ToString toString) {
        return toString;
    }

    @Override
    public String toString() {
        return onToString(new ToString(this)).toString();
    }
}
