/*
 * Produces "SourceFile:line" strings by reading compiled class files with BCEL. The class variant
 * chooses a member: the enclosing method or first declared constructor of an anonymous class,
 * otherwise the no-argument constructor. The member variant looks up that member's source file
 * name and, for methods only, a line.
 */
package com.ralvibex.test;

import com.ralvibex.util.ExceptionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LineNumberTable;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class SourceUtil {

    /**
     * Serves both as the fallback line and as the bytecode offset looked up in a method's line
     * number table.
     */
    static final int DEFAULT_SOURCE_LINE = 25;

    private SourceUtil() {}

    @NotNull
    @NonNls
    public static String getSourceLocation(@NotNull Class<?> cls) {
        try {
            if (cls.isAnonymousClass())
                // An anonymous class outside a method (in a field, an initializer or a constructor)
                // is located by its own constructor, in the same source file.
                return getSourceLocation(cls.getEnclosingMethod() != null ? cls.getEnclosingMethod()
                        : cls.getDeclaredConstructors()[0], DEFAULT_SOURCE_LINE);
            else {
                // Only a no-argument constructor is accepted; without one, the exception message
                // is returned in place of a location.
                final Constructor<?> constructor = cls.getDeclaredConstructor();
                return getSourceLocation(constructor, DEFAULT_SOURCE_LINE);
            }
        }
        catch (NoSuchMethodException e) {
            return e.getMessage();
        }
    }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    @NonNls
    public static String getSourceLocation(@NotNull Member member, int defaultSourceLine) {
        int sourceLine = defaultSourceLine;
        final String sourceFile;
        try {
            final JavaClass javaClass = Repository.lookupClass(member.getDeclaringClass());
            sourceFile = javaClass.getSourceFileName();
            if (member instanceof Method) {
                final Method method = (Method)member;
                final org.apache.bcel.classfile.Method javaMethod = javaClass.getMethod(method);
                final LineNumberTable lineNumberTable = javaMethod.getLineNumberTable();
                if (lineNumberTable != null)
                    sourceLine = lineNumberTable.getSourceLine(DEFAULT_SOURCE_LINE);
            }
        }
        catch (ClassNotFoundException e) {
            // A class file BCEL can't find becomes an unchecked exception rather than a fallback
            // string.
            throw ExceptionUtil.wrapNonInterruptable(e);
        }

        return sourceFile + ':' + sourceLine;
    }
}
