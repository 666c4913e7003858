package com.ralvibex.log;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * A named logger whose messages are {@link String#format} formats.
 */
public class Log {

    @NotNull
    private final Logger m_logger;

    Log(@NotNull Logger logger) {
        m_logger = logger;
    }

    public void info(@NotNull @NonNls String format, Object... args) {
        m_logger.info(format(format, args));
    }

    public void error(@NotNull @NonNls String format, Object... args) {
        m_logger.error(format(format, args));
    }

    /**
     * Logs the throwable with the event, so that its stack trace is printed with it.
     */
    public void error(@NotNull Throwable throwable) {
        m_logger.error(String.valueOf(throwable), throwable);
    }

    @NotNull
    private static String format(@NotNull String format, Object... args) {
        // Without arguments the text is taken as it is, so a '%' in it needs no escape.
        return args.length == 0 ? format : String.format(format, args);
    }
}
