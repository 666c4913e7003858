/*
 * Runs a BeanVisitor over each bean of a given type in a Spring bean factory and its ancestor
 * factories, then returns the visitor's result.
 */
package com.ralvibex.test;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.ListableBeanFactory;

public class Beans {

    private Beans() {

    }

    public static <R, T> R visit(@NotNull BeanVisitor<? super T, R> visitor,
                                 @NotNull ListableBeanFactory applicationContext,
                                 @NotNull Class<T> cls) {
        // The two true flags ask Spring to include non-singleton beans and to allow eager
        // initialisation. Iteration stops at the first visit that returns false.
        for (Map.Entry<String, T> entry : BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext,
                cls, true, true).entrySet()) {
            if (!visitor.visit(entry.getKey(), entry.getValue())) {
                break;
            }
        }
        return visitor.getResult();
    }

}
