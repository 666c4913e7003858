package com.ralvibex.test;

import com.ralvibex.util.LazywiredPostProcessor;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

/**
 * Ensures that the supplied test instance has been lazywired if a <code>LazywiredPostProcessor</code> is available in
 * the test's application context.
 */
public class LazywiredTestExecutionListener extends AbstractTestExecutionListener {

    @Override
    public void prepareTestInstance(TestContext testContext) throws Exception {
        // The base preparation runs first, so the instance is already prepared when lazywiring is
        // applied.
        super.prepareTestInstance(testContext);

        final LazywiredPostProcessor lazywiredPostProcessor;
        try {
            // Lookup is by type. NoUniqueBeanDefinitionException extends
            // NoSuchBeanDefinitionException, so several candidates also end up in the catch and
            // skip lazywiring.
            lazywiredPostProcessor = testContext.getApplicationContext().getBean(LazywiredPostProcessor.class);
        } catch (final NoSuchBeanDefinitionException ignore) {

            // no post processor available, so nothing to lazywire
            return;
        }

        // the post processor requires a bean name - the listener's class name is used
        lazywiredPostProcessor.postProcessAfterInitialization(testContext.getTestInstance(), this.getClass().getName());
    }
}
