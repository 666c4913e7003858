package com.ralvibex.util;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings from the system properties and the environment.
 */
public final class SystemUtil {

    private SystemUtil() {}

    @Nullable
    public static String getProperty(@NotNull @NonNls String name) {
        return getProperty(name, null);
    }

    /**
     * The system property, else the environment variable of that name, else the default.
     */
    @Nullable
    public static String getProperty(@NotNull @NonNls String name, @Nullable String defaultValue) {
        final String value = System.getProperty(name, System.getenv(name));
        return value == null ? defaultValue : value;
    }
}
