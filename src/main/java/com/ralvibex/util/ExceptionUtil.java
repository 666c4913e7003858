package com.ralvibex.util;

import com.google.common.base.Throwables;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Exception and stack trace helpers.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {}

    /**
     * Gives an unchecked exception as it is, and a checked one wrapped; the caller throws it.
     */
    @NotNull
    public static RuntimeException wrapNonInterruptable(@NotNull Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    @NotNull
    public static String getStackTrace(@NotNull Throwable throwable) {
        return Throwables.getStackTraceAsString(throwable);
    }

    /**
     * One frame a line.
     */
    @NotNull
    public static String formatStackTrace(@NotNull StackTraceElement[] stackTrace) {
        final StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            builder.append(element).append(StringUtil.EOL);
        }
        return builder.toString();
    }

    /**
     * The name, state and stack of every live thread.
     */
    @NotNull
    public static String getThreadDump() {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            builder.append('"').append(entry.getKey().getName()).append("\" ").append(entry.getKey().getState())
                    .append(StringUtil.EOL).append(StringUtil.indentBlock(formatStackTrace(entry.getValue()), "\t"));
        }
        return builder.toString();
    }
}
