/*
 * Fixture for the checks to report on: enum constants out of order, a MAX_LENGTH below the longest
 * name, a private MAX_LENGTH, and an implements list out of order.
 */
package com.ralvibex.checks.bad;

import com.ralvibex.test.EnumTestSupport;

import java.io.Serializable;

/**
 * A package with something for each code check to report.
 */
public class BadEnums extends EnumTestSupport {

    public enum Unsorted {
        beta, Alpha
    }

    public enum WrongMaxLength {
        ALPHA, BETA;
        public static final int MAX_LENGTH = 3;
    }

    public enum PrivateMaxLength {
        ONE;
        private static final int MAX_LENGTH = 3;
    }

    public static class UnsortedImplements implements Serializable, Cloneable {
    }
}
