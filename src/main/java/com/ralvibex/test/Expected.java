package com.ralvibex.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Records which exceptions are expected to be logged during the current test method.
 *
 * A test method can be tagged like the following to indicate that it is not a test failure if the nominated class of
 * exception is logged:
 *
 * <pre><code>&#064;Test
 *&#064;Expected(types = IllegalStateException.class)
 *public void foo() {
 *  // test
 *}</code></pre>
 *
 * <p>The <code>ignoreAll</code> attribute is useful for ignoring some classes of exceptions during a test that logs
 * many exceptions.</p>
 *
 * <p>Order is significant. The <em>Nth</em> logged exception must match the <em>Nth</em> expected type and/or
 * message.</p>
 *
 * @see LogWatcher
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Expected {

    /**
     * The subclasses of {@link Throwable} that are expected to be logged by the current test, in order.
     *
     * @return the classes
     */
    @NotNull
    Class<?>[] types() default {};

    /**
     * Exception classes that are ignored whenever they are logged during the current test.
     *
     * @return classes to ignore
     */
    @NotNull
    Class<?>[] ignoreAll() default {};

    /**
     * The expected exception messages, in order. Please do not use this in NTests - it induces fragility.
     */
    @NotNull
    String[] messages() default {};
}
