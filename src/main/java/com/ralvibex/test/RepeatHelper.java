package com.ralvibex.test;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.junit.runners.model.FrameworkMethod;

/**
 * Stores invocation directions for {@link Repeat}.
 *
 * @see Repeat
 */
public class RepeatHelper {

    /**
     * Splits <code>name:n</code> into <code>["name", "n"]</code>.
     */
    private static final Pattern COLON_PATTERN = Pattern.compile(":");

    /**
     * Splits list items.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * The number of times each test has been requested to run.
     */
    private final Map<String, Integer> m_repeats = new HashMap<>();

    /**
     * Uses the <code>repeat</code> system property to determine how many times to run each method.
     */
    public void configure() {
        // Without this call, repeats() uses only annotations. Calling it again overwrites matching
        // keys and keeps the rest.
        if (System.getProperty("repeat") != null) {
            // Format "key[:n],key[:n]". Example: "FooTest#bar:3,BazTest" gives FooTest#bar=3 and
            // BazTest=1. Entries are not trimmed, so "a, b" stores the key " b".
            final String[] repeated = COMMA_PATTERN.split(System.getProperty("repeat"));

            for (String repeat : repeated) {
                String[] details = COLON_PATTERN.split(repeat);
                // A key without a count gets 1.
                if (details.length < 2) {
                    m_repeats.put(details[0], 1);
                } else {
                    // decode accepts "0x10" as 16 and "010" as 8; a non-number throws
                    // NumberFormatException. Text after a second colon is ignored.
                    m_repeats.put(details[0], Integer.decode(details[1]));
                }
            }
        }
    }

    /**
     * Decides how many times to invoke the method according to the following order (testClass being the declaring
     * class's <code>SimpleName</code>, e.g. <code>IsInContext.java</code> has <code>IsInContext</code>)
     *
     * <ol>
     *     <li><code>testClass#method</code> system property</li>
     *     <li><code>testClass</code> system property</li>
     *     <li><code>&#064;{@link Repeat}</code> method annotation value, if present.</li>
     *     <li><code>&#064;{@link Repeat}</code> annotation class value, if present.</li>
     *     <li>The default is one.</li>
     * </ol>
     *
     * @param method specifies the method to repeat
     *
     * @return The number of times to run the method.
     */
    public int repeats(@NotNull final FrameworkMethod method) {
        final Method m = method.getMethod();
        final Class<?> declaringClass = m.getDeclaringClass();
        final String declaringClassSimpleName = declaringClass.getSimpleName();
        final String methodName = method.getName();

        // Keys use the simple name, so same-named classes in different packages share an entry.
        final String fullyQualifiedMethodName = declaringClassSimpleName + '#' + methodName;

        // System-property entries take precedence over annotations, and the method key over the
        // class key.
        if (m_repeats.containsKey(fullyQualifiedMethodName)) {
            return m_repeats.get(fullyQualifiedMethodName);
        } else if (m_repeats.containsKey(declaringClassSimpleName)) {
            return m_repeats.get(declaringClassSimpleName);
        } else if (m.getAnnotation(Repeat.class) != null) {
            return m.getAnnotation(Repeat.class).value();
        } else if (declaringClass.getAnnotation(Repeat.class) != null) {
            // Read from the class declaring the method, which may be a superclass of the running
            // test class.
            return declaringClass.getAnnotation(Repeat.class).value();
        } else {
            return 1;
        }
    }
}
