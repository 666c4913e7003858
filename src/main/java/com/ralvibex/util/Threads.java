package com.ralvibex.util;

import org.jetbrains.annotations.Nullable;

/**
 * Thread helpers.
 */
public final class Threads {

    private Threads() {}

    /**
     * The live thread with that id, or null.
     */
    @Nullable
    public static Thread getThreadById(long id) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getId() == id)
                return thread;
        }
        return null;
    }
}
