package com.ralvibex.util;

import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the text of an object: its class's simple name and the name=value pairs added.
 */
public final class ToString {

    @NotNull
    private final MoreObjects.ToStringHelper m_helper;

    public ToString(@NotNull Object object) {
        m_helper = MoreObjects.toStringHelper(object);
    }

    @NotNull
    public ToString add(@NotNull @NonNls String name, @Nullable Object value) {
        m_helper.add(name, value);
        return this;
    }

    @Override
    public String toString() {
        return m_helper.toString();
    }
}
