/*
 * Runs nested fixture classes through FixtureRun and checks the static fields they fill, because
 * the runner, not the test, creates the fixture instances. Covers @Lazywired fields with and
 * without a LazywiredPostProcessor bean, the test-context and manager callbacks, @Repeat under
 * SpringTestRunner, and Beans.visit stopping early. Statics persist across runs, so a test presets
 * any value it needs to see changed.
 */
package com.ralvibex.test;

import com.ralvibex.util.Lazywired;
import com.ralvibex.util.LazywiredPostProcessor;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.TestContextManager;
import org.springframework.test.context.TestExecutionListeners;

/**
 * SpringTestRunner, lazywiring and the test-context listener, on fixture classes run in JUnit.
 */
public class SpringTestRunnerTest {

    @Configuration
    static class Plain {
        /**
         * The one StringBuilder bean, with text "bean", that the fixture fields receive.
         */
        @Bean
        StringBuilder builder() {
            return new StringBuilder("bean");
        }
    }

    @Configuration
    static class Lazywiring extends Plain {
        /**
         * Declared static, as Spring advises for post-processor bean methods, so the configuration
         * class need not be built before the processor.
         */
        @Bean
        static LazywiredPostProcessor lazywiredPostProcessor() {
            return new LazywiredPostProcessor();
        }
    }

    /**
     * Only the runner's own listener lazywires here: the default listeners, whose bean
     * initialisation would run the processor too, are replaced.
     */
    @RunWith(SpringTestRunner.class)
    @ContextConfiguration(classes = Lazywiring.class)
    @TestExecutionListeners(SetTestContextListener.class)
    public static class Lazy implements TestContextAware, TestContextManagerAware {
        /**
         * Statics carry what the fixture saw out to the outer test.
         */
        static StringBuilder s_lazywired;
        static TestContext s_context;
        static TestContextManager s_manager;
        static int s_runs;
        @Lazywired
        StringBuilder m_lazywired;

        @Override
        public void setTestContext(@NotNull TestContext testContext) {
            s_context = testContext;
        }

        @Override
        public void setTestContextManager(@NotNull TestContextManager testContextManager) {
            s_manager = testContextManager;
        }

        @Test
        @Repeat(2)
        public void first() {
            // Only the first of the two repeated runs stores its field, so the assertion checks
            // the lazywiring of the first test run. s_runs ends at 2.
            if (s_runs++ == 0)
                s_lazywired = m_lazywired;
        }
    }

    @Test
    public void firstTestIsLazywiredAndGetsContextAndManager() {
        final FixtureRun run = new FixtureRun(Lazy.class);
        Assert.assertTrue(run.failures(), run.m_result.wasSuccessful());
        Assert.assertEquals("bean", Lazy.s_lazywired.toString());
        Assert.assertSame(Lazy.class, Lazy.s_context.getTestClass());
        Assert.assertSame(Lazy.class, Lazy.s_manager.getTestContext().getTestClass());
        // The count of 2 comes from @Repeat(2).
        Assert.assertEquals(2, Lazy.s_runs);
    }

    @RunWith(SpringTestRunner.class)
    @ContextConfiguration(classes = Plain.class)
    public static class WithoutProcessor {
        static StringBuilder s_autowired;
        static StringBuilder s_lazywired;
        @Autowired
        StringBuilder m_autowired;
        @Lazywired
        StringBuilder m_lazywired;

        @Test
        public void notLazywired() {
            s_autowired = m_autowired;
            s_lazywired = m_lazywired;
        }
    }

    @Test
    public void withoutProcessorOnlyAutowiredFieldsAreSet() {
        // Preset to non-null so that the null assertion proves the fixture really assigned a null
        // field.
        WithoutProcessor.s_lazywired = new StringBuilder();
        final FixtureRun run = new FixtureRun(WithoutProcessor.class);
        Assert.assertTrue(run.failures(), run.m_result.wasSuccessful());
        Assert.assertEquals("bean", WithoutProcessor.s_autowired.toString());
        Assert.assertNull(WithoutProcessor.s_lazywired);
    }

    /**
     * Gives two StringBuilder beans, so a visit that did not stop would record two entries.
     */
    @Configuration
    static class TwoBuilders extends Plain {
        @Bean
        StringBuilder other() {
            return new StringBuilder("other");
        }
    }

    @Test
    public void visitStopsWhenVisitorReturnsFalse() {
        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TwoBuilders.class);
        // Returning false after the first entry must stop the visit, leaving exactly one
        // key=value; in the collected text. Which of the two beans comes first is not assumed.
        final String result = Beans.visit(new BeanErrorCollector<StringBuilder>() {
            @Override
            public boolean visit(@NotNull String key, @NotNull StringBuilder value) {
                m_errors.append(key).append('=').append(value).append(';');
                return false;
            }
        }, context, StringBuilder.class);
        context.close();
        Assert.assertTrue(result, result.matches("\\w+=\\w+;"));
    }
}
