/*
 * Carries an ErrorCode, an optional location and an optional simple message as an unchecked
 * exception. The getters return exactly what the constructor was given.
 */
package com.ralvibex.errors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error that an operation reports, with its code, where it happened and a simple message.
 */
public class EcException extends RuntimeException {

    @NotNull
    private final ErrorCode m_errorCode;

    @Nullable
    private final String m_location;

    @Nullable
    private final String m_simpleMessage;

    public EcException(@NotNull ErrorCode errorCode, @Nullable @NonNls String location, @Nullable String simpleMessage) {
        // The exception's own message joins code and simple message, so a null simple message
        // reads InvalidArgument: null.
        super(errorCode + ": " + simpleMessage);
        m_errorCode = errorCode;
        m_location = location;
        m_simpleMessage = simpleMessage;
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return m_errorCode;
    }

    @Nullable
    public String getLocation() {
        return m_location;
    }

    @Nullable
    public String getSimpleMessage() {
        return m_simpleMessage;
    }
}
