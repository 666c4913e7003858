/*
 * Checks by reflection that an enum class's MAX_LENGTH field equals the length of its longest
 * constant name. Each constant's length is asserted not to exceed it, and the maximum must match
 * it exactly.
 */
package com.ralvibex.test;

import com.ralvibex.util.ExceptionUtil;

import java.lang.reflect.Field;

import org.junit.Assert;

public class ConvertUtilTestSupport {

    private ConvertUtilTestSupport() {

    }

    @SuppressWarnings("MagicConstant")
    public static void assertMaxLength(Class<? extends Enum<?>> cls) {
        try {
            Field field = cls.getDeclaredField("MAX_LENGTH");
            if (!field.isAccessible()) field.setAccessible(true);
            // A static field ignores the object passed to get. Example: constants A and BBB with
            // MAX_LENGTH 4 pass each per-constant check but fail the final equality, because the
            // actual maximum is 3.
            int declaredMax = (Integer) field.get(cls);
            int actualMax = 0;
            for (Enum<?> value : cls.getEnumConstants()) {
                int length = value.name().length();
                Assert.assertTrue("length of " + value + " (" + length + ") < " + declaredMax,
                        length <= declaredMax);
                if (length > actualMax) {
                    actualMax = length;
                }
            }
            Assert.assertEquals("declared max == actual max", declaredMax, actualMax);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or unreadable field is wrapped by ExceptionUtil and thrown on.
            throw ExceptionUtil.wrapNonInterruptable(e);
        }


    }
}
