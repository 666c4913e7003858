/*
 * getEnumMaxLength scans every constant name and keeps the longest length. For example, ALPHA and
 * BETA give 5, and an enum without constants gives 0.
 */
package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Enum helpers.
 */
public final class EnumUtil {

    private EnumUtil() {}

    /**
     * The length of the longest constant name.
     */
    public static int getEnumMaxLength(@NotNull Class<? extends Enum<?>> enumClass) {
        int maxLength = 0;
        for (Enum<?> constant : enumClass.getEnumConstants()) {
            maxLength = Math.max(maxLength, constant.name().length());
        }
        return maxLength;
    }
}
