package com.ralvibex.log;

import org.jetbrains.annotations.NotNull;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Gives the logs of the classes.
 */
public final class LogFactory {

    private LogFactory() {}

    @NotNull
    public static Log getLog(@NotNull Class<?> cls) {
        return new Log(LoggerFactory.getLogger(cls));
    }

    /**
     * The backend's own factory: logback's <code>LoggerContext</code>.
     */
    @NotNull
    public static ILoggerFactory getNativeFactory() {
        return LoggerFactory.getILoggerFactory();
    }
}
