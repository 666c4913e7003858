package com.ralvibex.util;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Reflection helpers.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {}

    /**
     * The method of that name, whatever its parameters, in the class or its superclasses.
     */
    @Nullable
    public static Method getMethod(@NotNull Class<?> cls, @NotNull @NonNls String name) {
        return ReflectionUtils.findMethod(cls, name, (Class<?>[]) null);
    }

    /**
     * An instance made through the no-argument constructor.
     */
    @NotNull
    public static <T> T newInstance(@NotNull Class<T> cls) {
        return BeanUtils.instantiateClass(cls);
    }
}
