package com.ralvibex.test;

import org.jetbrains.annotations.NotNull;
import org.junit.runner.Description;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

/**
 * Provides convenient mock initialisation and validation for tests that use the
 * <a href="https://github.com/mockito/mockito">Mockito</a> testing framework.
 *
 * <p>Using this rule involves
 *
 * <ol>
 *
 * <li><code>&#064;Rule public final MockitoRule m_mockito = new MockitoRule(this);</code></li>
 * </ol>
 */
public class MockitoRule extends TargetRule {

    /**
     * {@inheritDoc}
     */
    public MockitoRule(@NotNull final Object target) {
        super(target);
    }

    /**
     * Validates that Mockito has been used correctly after the test is complete.
     *
     * {@inheritDoc}
     */
    @Override
    public void finished(final Description description) {
        // Reports misuse such as an unfinished stubbing or a stray matcher here, instead of
        // letting it surface in a later test.
        Mockito.validateMockitoUsage();

        super.finished(description);
    }

    /**
     * Initializes mocks <i>before</i> a test runs.
     *
     * {@inheritDoc}
     */
    @Override
    public void starting(final Description description) {
        // Populates the target's @Mock fields before the test body runs.
        MockitoAnnotations.initMocks(m_target);

        // Mocks are already initialised when the base starting() runs.
        super.starting(description);
    }
}
