package com.ralvibex.errors;

/**
 * The codes of the errors that operations report.
 */
public enum ErrorCode {
    InvalidArgument,
    NoCredentials
}
