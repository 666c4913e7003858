/*
 * Compares strings by String.CASE_INSENSITIVE_ORDER, so Alpha and alpha compare equal.
 */
package com.ralvibex.util;

import com.google.common.collect.Ordering;

/**
 * Orders strings ignoring case.
 */
public class CaseInsensitiveOrdering extends Ordering<String> {

    @Override
    public int compare(String left, String right) {
        return String.CASE_INSENSITIVE_ORDER.compare(left, right);
    }
}
