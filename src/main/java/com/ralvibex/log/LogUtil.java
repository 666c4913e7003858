package com.ralvibex.log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts logging.
 */
public final class LogUtil {

    private static final AtomicBoolean s_started = new AtomicBoolean();

    private LogUtil() {}

    /**
     * Starts the logging backend with its configuration; later calls do nothing.
     */
    public static void start() {
        if (s_started.compareAndSet(false, true))
            LogFactory.getNativeFactory();
    }
}
