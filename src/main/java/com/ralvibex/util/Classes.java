package com.ralvibex.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the classes on the class path in the named packages and below, and loads them without
 * initialising them. Test classes, whose outermost class's simple name ends in <code>Test</code>,
 * are left out unless {@link #includeTests()} is called. Anonymous classes, such as the body of an
 * enum constant, are left out.
 */
public class Classes {

    /**
     * A class name whose outermost class's name ends in <code>Test</code>.
     */
    private static final Pattern TEST_CLASS_PATTERN = Pattern.compile("[^$]*Test(\\$.*)?");

    private boolean m_includeTests;

    @NotNull
    public Classes includeTests() {
        m_includeTests = true;
        return this;
    }

    /**
     * Accepts the classes that can be assigned to the type.
     */
    @NotNull
    public static Predicate<Class<?>> instanceOf(@NotNull final Class<?> type) {
        return new Predicate<Class<?>>() {
            @Override
            public boolean apply(Class<?> cls) {
                return type.isAssignableFrom(cls);
            }
        };
    }

    public <R> R visit(@NotNull AnnotatedElementVisitor<Class<?>, R> visitor, @NotNull @NonNls String... packageNames) {
        return visit(visitor, Predicates.<Class<?>>alwaysTrue(), packageNames);
    }

    /**
     * Hands each class that passes the filter to the visitor until it returns false.
     */
    public <R> R visit(@NotNull AnnotatedElementVisitor<Class<?>, R> visitor,
                       @NotNull Predicate<? super Class<?>> filter,
                       @NotNull @NonNls String... packageNames) {
        for (Class<?> cls : findClasses(filter, packageNames)) {
            if (!visitor.visit(cls))
                break;
        }
        return visitor.getResult();
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T> List<Class<? extends T>> findClasses(@NotNull Predicate<? super Class<?>> filter,
                                                    @NotNull @NonNls String... packageNames) {
        final List<Class<? extends T>> classes = new ArrayList<>();
        for (ClassPath.ClassInfo classInfo : findClassInfos(packageNames)) {
            final Class<?> cls = classInfo.load();
            if (!cls.isAnonymousClass() && filter.apply(cls))
                classes.add((Class<? extends T>) cls);
        }
        return classes;
    }

    @NotNull
    public List<String> findClassNames(@NotNull Predicate<String> filter, @NotNull @NonNls String... packageNames) {
        final List<String> classNames = new ArrayList<>();
        for (ClassPath.ClassInfo classInfo : findClassInfos(packageNames)) {
            if (filter.apply(classInfo.getName()))
                classNames.add(classInfo.getName());
        }
        return classNames;
    }

    @NotNull
    private List<ClassPath.ClassInfo> findClassInfos(@NotNull String... packageNames) {
        final ClassPath classPath;
        try {
            classPath = ClassPath.from(Classes.class.getClassLoader());
        }
        catch (IOException e) {
            throw ExceptionUtil.wrapNonInterruptable(e);
        }
        final List<ClassPath.ClassInfo> classInfos = new ArrayList<>();
        for (ClassPath.ClassInfo classInfo : classPath.getAllClasses()) {
            if (!m_includeTests && TEST_CLASS_PATTERN.matcher(classInfo.getName()).matches())
                continue;
            for (String packageName : packageNames) {
                if (classInfo.getName().startsWith(packageName + '.')) {
                    classInfos.add(classInfo);
                    break;
                }
            }
        }
        return classInfos;
    }
}
