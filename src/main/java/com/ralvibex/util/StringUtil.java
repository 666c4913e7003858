/*
 * String helpers for building multi-line messages, with EOL as the platform line separator.
 */
package com.ralvibex.util;

import com.google.common.base.Joiner;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * String helpers.
 */
public final class StringUtil {

    @NonNls
    public static final String EOL = System.lineSeparator();

    /**
     * The start of every line.
     */
    private static final Pattern LINE_START_PATTERN = Pattern.compile("^", Pattern.MULTILINE);

    private StringUtil() {}

    @NotNull
    public static String join(@NotNull Collection<?> collection, @NotNull @NonNls String separator) {
        return Joiner.on(separator).join(collection);
    }

    /**
     * Indents each line of the text.
     */
    @NotNull
    public static String indentBlock(@NotNull String text, @NotNull String indent) {
        // In MULTILINE mode the pattern matches the empty position at each line start. So "a\nb"
        // with a tab indent becomes "\ta\n\tb". quoteReplacement keeps a $ or backslash in the
        // indent from being read as a group reference.
        return LINE_START_PATTERN.matcher(text).replaceAll(Matcher.quoteReplacement(indent));
    }
}
