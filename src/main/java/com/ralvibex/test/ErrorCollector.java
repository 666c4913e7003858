package com.ralvibex.test;

import com.ralvibex.util.AnnotatedElementVisitor;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.ToStringSupport;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Member;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses will be instances of {@link AnnotatedElementVisitor} that can iterate over classes. Subclasses of this
 * class will be collecting violations of sanity rules.
 *
 * @param <T> the specific kind of {@link AnnotatedElement} to visit
 */
public abstract class ErrorCollector<T extends AnnotatedElement> extends ToStringSupport
                                                          implements AnnotatedElementVisitor<T, String> {

    /**
     * Collects output to display if a subclass has identified any violations of its check.
     */
    @NotNull
    @NonNls
    protected final StringBuilder m_errors = new StringBuilder();

    /**
     * Appends information about the location of the supplied class to the output.
     */
    protected void appendClass(@NotNull final Class<?> cls, @NotNull @NonNls final String problem) {

        // the source location information is of dubious value, but it can sometimes help if the test harness isn't
        // your editor
        m_errors.append("\tat ").append(cls.getName()).append(".<init>(").append(SourceUtil.getSourceLocation(cls))
                .append(") ").append(problem).append(StringUtil.EOL);
    }

    /**
     * Appends identifying information for the supplied element to the output.
     *
     * Subclasses should invoke this method to help provide source code references the programmer can follow with one
     * click.
     *
     * @param member  the member or class to add
     * @param problem a string used to guide the developer to finding the problem
     */
    protected void appendElement(@NotNull final AnnotatedElement member, @NotNull final @NonNls String problem) {
        // Only a Class gets the "<init>" frame form; every other element must be a Member (field,
        // method or constructor), or the cast fails with ClassCastException.
        if (member instanceof Class) {
            appendClass((Class) member, problem);
        } else {
            appendMember((Member)member, problem);
        }
    }

    /**
     * Appends identifying information for the supplied member to the output.
     *
     * Subclasses should invoke this method to help provide source code references the programmer can follow with one
     * click.
     *
     * @param member  the member or class to add
     * @param problem a string used to guide the developer to finding the problem
     */
    protected void appendMember(@NotNull final Member member, @NotNull final @NonNls String problem) {

        // the source location information is of dubious value, but it can sometimes help if the test harness isn't
        // your editor
        final Class<?> cls = member.getDeclaringClass();
        // The line imitates a stack-trace frame, "\tat pkg.Cls.name(location) problem", so
        // consoles that link frames can open the source.
        m_errors.append("\tat ").append(cls.getName()).append('.').append(member.getName()).append('(')
                .append(SourceUtil.getSourceLocation(member, SourceUtil.DEFAULT_SOURCE_LINE)).append(") ").append(problem)
                .append(StringUtil.EOL);
    }

    /**
     * A method for subclasses to override to add any final output to the collected errors before the result is
     * returned.
     *
     * <p>The default implementation does nothing.</p>
     */
    protected void complete() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getResult() {
        // complete() runs on every call, so anything a subclass appends there is added again each
        // time the result is read.
        complete();

        // An empty string means no violation was recorded; callers test isEmpty() to decide pass
        // or fail.
        return m_errors.toString();
    }
}
