package com.ralvibex.util;

/**
 * The console that interactive code reads from and writes to.
 */
public interface JavaConsole {

    JavaConsole format(String fmt, Object... args);

    /**
     * Prompts with the format and reads a line.
     */
    String readLine(String fmt, Object... args);

    /**
     * Prompts with the format and reads a password.
     */
    char[] readPassword(String fmt, Object... args);
}
