package com.ralvibex.checks.good;

import com.ralvibex.test.EnumTestSupport;

import java.io.Serializable;

import junit.framework.TestCase;

/**
 * A package with nothing for the code checks to report, and a GWT test for the suite.
 */
public class GoodEnums extends EnumTestSupport {

    public enum Sorted {
        ALPHA, beta, Gamma;
        public static final int MAX_LENGTH = 5;
    }

    public enum WithBody {
        FIRST {
            @Override
            public String toString() {
                return "first";
            }
        },
        SECOND;
        public static final int MAX_LENGTH = 6;
    }

    public static class SortedImplements implements Cloneable, Serializable {
    }

    public static class SampleGwtTest extends TestCase {
        public void testSample() {
        }
    }
}
