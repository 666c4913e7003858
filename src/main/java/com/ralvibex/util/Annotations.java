/*
 * Walks the methods of the classes found below a package, by default the root package, and hands
 * those carrying a given annotation to a visitor, then returns the visitor's result. The Classes
 * instance holds the test-inclusion setting, so includeTests must be called before visitMethods
 * for test classes to be searched.
 */
package com.ralvibex.util;

import com.google.common.base.Predicates;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the annotated methods of the classes that {@link Classes} finds.
 */
public class Annotations {

    @NonNls
    private static final String ROOT_PACKAGE = "com.ralvibex";

    private final Classes m_classes = new Classes();

    @NotNull
    public Annotations includeTests() {
        m_classes.includeTests();
        return this;
    }

    public <R> R visitMethods(@NotNull AnnotatedElementVisitor<Method, R> visitor,
                              @NotNull Class<? extends Annotation> annotationClass) {
        return visitMethods(visitor, ROOT_PACKAGE, annotationClass);
    }

    /**
     * Hands each method declared with the annotation to the visitor until it returns false.
     */
    public <R> R visitMethods(@NotNull AnnotatedElementVisitor<Method, R> visitor,
                              @NotNull @NonNls String packageName,
                              @NotNull Class<? extends Annotation> annotationClass) {
        // Every found class is walked, since the filter accepts all of them. Only declared methods
        // are checked, so an annotated method inherited by a subclass is not seen on it.
        for (Class<?> cls : m_classes.findClasses(Predicates.alwaysTrue(), packageName)) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.isAnnotationPresent(annotationClass) && !visitor.visit(method))
                    return visitor.getResult();
            }
        }
        return visitor.getResult();
    }
}
