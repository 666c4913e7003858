/*
 * Spring post-processor: after a bean is initialised, each field marked Lazywired that is still
 * null is set to the factory's bean of the field's type. This includes fields declared in
 * superclasses. The factory arrives through setBeanFactory, which Spring calls before
 * post-processing, so m_beanFactory is set by then.
 */
package com.ralvibex.util;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Sets the still-null {@link Lazywired} fields of a bean, its superclasses' included, to the factory's
 * beans of their types.
 */
public class LazywiredPostProcessor implements BeanFactoryAware, BeanPostProcessor {

    private BeanFactory m_beanFactory;

    @Override
    public void setBeanFactory(@NotNull BeanFactory beanFactory) {
        m_beanFactory = beanFactory;
    }

    @Override
    public Object postProcessAfterInitialization(@NotNull final Object bean, String beanName) {
        ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
            @Override
            public void doWith(@NotNull Field field) throws IllegalAccessException {
                ReflectionUtils.makeAccessible(field);
                // A field that already holds a value is left alone. getBean by type fails when no
                // bean, or more than one, matches.
                if (field.get(bean) == null)
                    field.set(bean, m_beanFactory.getBean(field.getType()));
            }
        }, new ReflectionUtils.FieldFilter() {
            @Override
            public boolean matches(@NotNull Field field) {
                return field.isAnnotationPresent(Lazywired.class);
            }
        });
        return bean;
    }
}
