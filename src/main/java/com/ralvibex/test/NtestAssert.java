package com.ralvibex.test;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * These assertions print to standard output and return normally. They never throw, so a test keeps
 * running and still passes after a failure.
 */
public class NtestAssert {

    /**
     * Util class constructor.
     */
    private NtestAssert() {
    }

    public static void assertEq(@Nullable String expected, @Nullable @NonNls String actual,
                                @NonNls String message, Object ... args)
    {
        // null and "" count as equal: expected null and actual "" pass.
        if (!Objects.equal(actual == null ? "": actual, expected == null ? "" : expected)) {
            System.out.printf("%s%s", errorMessage("assertEq failed", message, args),
                       String.format("----- Expected value:%n%s%n----- Value from test was:%n%s%n-----", expected, actual));
        }
    }

    /**
      * Asserts that two objects are equal.
      *
      * @param expected The expected object.
      * @param actual   The supposed value of `expected`.
      * @param message  The message to print in case this assertion fails.
      * @param args     Arguments that should be printed in case of failure.
      */
    public static void assertEq(Object expected, @NonNls Object actual, @NonNls String message, @NonNls Object ... args) {
        // Two nulls are equal; exactly one null fails.
        if (expected == null && actual == null) {
            return;
        }

        if (expected == null || !expected.equals(actual)) {
            System.out.printf("%s%s", errorMessage("assertEq failed", message, args),
                       String.format("----- Expected value:%n%s%n----- Value from test was:%n%s%n-----", expected, actual));
        }
    }

    /**
     * Asserts that two long ints satisfy `expected < actual`.
     *
     * @param expected The expected long int.
     * @param actual   The supposed long int, which must be strictly greater than `expected`.
     * @param message  The message to print in case this assertion fails.
     * @param args     Arguments that should be printed in case of failure.
     */
    public static void assertLt(long expected, long actual, String message, Object ... args) {
        // Equal values fail: assertLt(5, 5, ...) prints a failure, assertLt(5, 6, ...) does not.
        if (!(expected < actual)) {
            System.out.printf("%s%s", errorMessage("assertLt failed", message, args),
                       String.format("----- Expected value:%n%d%n----- Value from test was:%n%d%n-----", expected, actual));
        }
    }

    /**
     * Asserts that two long ints satisfy `expected <= actual`.
     *
     * @param expected The expected long int.
     * @param actual   The supposed long int, which must be greater than or equal to `expected`.
     * @param message  The message to print in case this assertion fails.
     * @param args     Arguments that should be printed in case of failure.
     */
    public static void assertLte(long expected, long actual, String message, Object ... args) {
        if (!(expected <= actual)) {
            System.out.printf("%s%s", errorMessage("assertLte failed", message, args),
                       String.format("----- Expected value:%n%d%n----- Value from test was:%n%d%n-----", expected, actual));
        }
    }

    /**
     * Asserts that two objects are **unequal**.
     *
     * @param expected The object that should not equal `actual`.
     * @param actual   The supposed value of `expected`.
     * @param message  The message to print in case this assertion fails.
     * @param args     Arguments that should be printed in case of failure.
     */
    public static void assertNe(Object expected, @NonNls Object actual, String message, Object ... args) {
        // expected must not be null, since equals is called on it.
        if (expected.equals(actual)) {
            System.out.printf("%s%s", errorMessage("assertNe failed", message, args),
                       String.format("----- Expected value:%n%s%n----- Value from test was:%n%s%n-----", expected, actual));
        }
    }

    /**
     * Asserts that the given argument is **not** `null`.
     *
     * @param actual
     * @param message
     * @param args
     */
    public static void assertNotNull(@Nullable Object actual, @NotNull @NonNls String message, @NonNls Object ... args) {
        // Only the message is printed, as there is no value worth showing.
        if (actual == null) {
            System.out.printf("%s", errorMessage("assertNotNull failed", message, args));
        }
    }

    /**
     * The opposite of {@link #assertNotNull}.
     *
     * @param actual
     * @param message
     * @param args
     *
     * @see #assertNotNull(Object, String, Object...)
     */
    public static void assertNull(@Nullable Object actual, String message, Object ... args) {
        if (actual != null) {
            System.out.printf("%s", errorMessage("assertNull failed", message, args));
        }
    }

    /**
     * description is a format string filled from args, so a literal '%' must be written as "%%".
     */
    public static String errorMessage(String diagnostic, String description, Object ... args) {
        // The exception is never thrown; it only supplies the stack. Frame 0 is this method, 1 the
        // assert method, 2 its caller, so this must be reached through exactly one method called
        // from the test.
        final StackTraceElement[] stack = new Exception(description).getStackTrace();

        // Produces a header such as "FooTest.java:42:testBar: assertEq failed (message):" between
        // two rule lines.
        return String.format("---------------------------------------------------------%n" +
                      "%s:%d:%s: %s (%s):%n" +
                      "---------------------------------------------------------%n",
                      stack[2].getFileName(), stack[2].getLineNumber(), stack[2].getMethodName(),
                      diagnostic, String.format(description, args));
    }

    /**
     * Unconditionally reports a failure by printing it to standard output.
     *
     * @param message Description of failure indicating what is not "expected".
     */
    public static void fail(@NotNull @NonNls String message, Object ... args) {
        // Calls errorMessage directly, so frame 2 is the caller of fail.
        System.out.printf("%s", errorMessage("assertion failed", message, args));
    }
}
