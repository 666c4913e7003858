/*
 * Callback for named beans: Beans.visit stops iterating once visit returns false, then reads
 * getResult.
 */
package com.ralvibex.test;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface BeanVisitor<T, R> {
    boolean visit(@NotNull @NonNls String key, @NotNull T value);

    R getResult();
}
