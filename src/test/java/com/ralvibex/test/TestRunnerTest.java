/*
 * Runs nested fixture classes under TestRunner, or with a Profiler rule, through FixtureRun and
 * checks the JUnit result, the captured output and static fields the fixtures set. Covers name
 * logging, Mockito mocks, @Repeat and the repeat property, logged exceptions with @Expected,
 * leftover threads, profiler generations and the integration-test switches. Counters are static,
 * so tests that count reset them first.
 */
package com.ralvibex.test;

import com.ralvibex.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;

/**
 * TestRunner and its rules, on fixture classes run in JUnit.
 */
public class TestRunnerTest {

    @After
    public void clearRepeat() {
        // Clears the property set in repeatPropertyWinsOverAnnotations, so later runs of Repeated
        // use only the annotations.
        System.clearProperty("repeat");
    }

    @RunWith(TestRunner.class)
    public static class Logged {
        static String s_testName;
        /**
         * Kept so the outer test can inspect the instance's fields after the runner is done with
         * it.
         */
        static Logged s_instance;
        @Mock
        List<String> m_list;

        @Test
        public void named() {
            s_testName = TestLogger.getTestName();
            s_instance = this;
            Assert.assertNotNull(m_list);
        }
    }

    @Test
    public void runnerLogsNamesMocksAndNullsFields() {
        final FixtureRun run = new FixtureRun(Logged.class);
        Assert.assertTrue(run.failures(), run.m_result.wasSuccessful());
        // The test name has the form Class.method.
        Assert.assertEquals("Logged.named", Logged.s_testName);
        Assert.assertTrue(run.m_output, run.m_output.matches(
                "(?s).*BEGIN Logged\\.named.*SUCCEEDED Logged\\.named.*END Logged\\.named.*"));
        // The mock was set during the test, as its assertion shows, and the runner has nulled the
        // field afterwards.
        Assert.assertNull(Logged.s_instance.m_list);
    }

    @RunWith(TestRunner.class)
    @Repeat(2)
    public static class Repeated {
        static int s_annotated;
        static int s_classWide;

        @Test
        @Repeat(3)
        public void annotated() {
            s_annotated++;
        }

        @Test
        public void classWide() {
            s_classWide++;
        }
    }

    @Test
    public void repeatRunsExactlyTheGivenTimes() {
        Repeated.s_annotated = Repeated.s_classWide = 0;
        final FixtureRun run = new FixtureRun(Repeated.class);
        Assert.assertEquals(3, Repeated.s_annotated);
        Assert.assertEquals(2, Repeated.s_classWide);
        // The method-level @Repeat(3) overrides the class-wide 2 for annotated, giving 3 + 2 = 5
        // runs.
        Assert.assertEquals(5, run.m_result.getRunCount());
    }

    @Test
    public void repeatPropertyWinsOverAnnotations() {
        // The format is Class#method:count and Class:count, comma-separated. Here it gives 4 and
        // 1, overriding both annotations.
        System.setProperty("repeat", "Repeated#annotated:4,Repeated:1");
        Repeated.s_annotated = Repeated.s_classWide = 0;
        new FixtureRun(Repeated.class);
        Assert.assertEquals(4, Repeated.s_annotated);
        Assert.assertEquals(1, Repeated.s_classWide);
    }

    public static class Ignored extends RuntimeException {
    }

    @RunWith(TestRunner.class)
    public static class Logging {
        @Test
        public void unexpected() {
            // An exception logged at error level with no @Expected fails the test.
            LogFactory.getLog(Logging.class).error(new IllegalStateException("surprise"));
        }

        /**
         * Expected to pass. Both Ignored logs fall under ignoreAll, and the other two match the
         * listed types, though only the first has a listed message.
         */
        @Test
        @Expected(types = {IllegalStateException.class, IllegalArgumentException.class}, messages = {"first"},
                  ignoreAll = Ignored.class)
        public void expected() {
            LogFactory.getLog(Logging.class).error(new Ignored());
            LogFactory.getLog(Logging.class).error(new IllegalStateException("first"));
            LogFactory.getLog(Logging.class).error(new Ignored());
            LogFactory.getLog(Logging.class).error(new IllegalArgumentException("second"));
        }

        @Test
        @Expected(types = Ignored.class)
        public void nestedType() {
            LogFactory.getLog(Logging.class).error(new Ignored());
        }

        @Test
        @Expected(messages = "right")
        public void wrongMessage() {
            LogFactory.getLog(Logging.class).error(new IllegalStateException("wrong"));
        }
    }

    @Test
    public void loggedExceptionFailsUnlessExpected() {
        final FixtureRun run = new FixtureRun(Logging.class);
        // Only unexpected and wrongMessage fail; expected and nestedType pass.
        Assert.assertEquals(2, run.m_result.getFailureCount());
        Assert.assertEquals("unexpected", run.m_result.getFailures().get(0).getDescription().getMethodName());
        Assert.assertEquals("wrongMessage", run.m_result.getFailures().get(1).getDescription().getMethodName());
        Assert.assertTrue(run.failures(), run.failures().startsWith("Unexpected exception logged in thread main: ERROR"));
        Assert.assertTrue(run.m_output, run.m_output.contains("FAILED Logging.unexpected"));
    }

    @RunWith(TestRunner.class)
    public static class Misused {
        @Mock
        List<String> m_list;

        @Test
        public void unfinishedStubbing() {
            // Calling when without a following then... leaves the stubbing unfinished, and the
            // runner turns that into a failure of this test.
            Mockito.when(m_list.size());
        }
    }

    @Test
    public void mockitoMisuseFailsTheTest() {
        final FixtureRun run = new FixtureRun(Misused.class);
        Assert.assertEquals(1, run.m_result.getFailureCount());
        Assert.assertTrue(run.failures(), run.failures().contains("Unfinished stubbing"));
    }

    @RunWith(TestRunner.class)
    public static class Leaving {
        static final List<Thread> s_threads = new ArrayList<>();

        /**
         * Each thread sleeps a minute unless interrupted. It is kept in s_threads so the outer
         * test can stop it.
         */
        static void leave(String name) {
            final Thread thread = new Thread(() -> {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException ignored) {
                }
            }, name);
            s_threads.add(thread);
            thread.start();
        }

        @Test
        public void leavesThread() {
            leave("leftover");
        }

        /**
         * Two threads with the same known pool name are not reported, so only leavesThread is
         * expected to fail.
         */
        @Test
        public void leavesKnownDuplicates() {
            leave("com.mchange.v2.async.ThreadPoolAsynchronousRunner$PoolThread-#0");
            leave("com.mchange.v2.async.ThreadPoolAsynchronousRunner$PoolThread-#0");
        }
    }

    @Test
    public void leftoverThreadFails() throws InterruptedException {
        final FixtureRun run = new FixtureRun(Leaving.class);
        // Interrupt and join first, so that no fixture thread outlives this test.
        for (Thread thread : Leaving.s_threads) {
            thread.interrupt();
            thread.join();
        }
        Assert.assertEquals(run.failures(), 1, run.m_result.getFailureCount());
        // The message lists each leftover thread's name followed by its stack, here inside
        // Thread.sleep.
        Assert.assertTrue(run.failures(), run.failures().matches("(?s)Test left threads running: \\s+leftover\\s+\\S*java\\.lang\\.Thread\\.sleep.*"));
    }

    /**
     * Uses only the Profiler rule, with no TestRunner.
     */
    public static class ProfiledA {
        @Rule
        public final Profiler m_profiler = new Profiler();

        @Test
        public void profiled() {
        }
    }

    /**
     * Inherits the rule and the test, so a second class runs with the same setup.
     */
    public static class ProfiledB extends ProfiledA {
    }

    @Test
    public void profilerAdvancesGenerationOnClassChange() {
        final FixtureRun run = new FixtureRun(ProfiledA.class, ProfiledB.class);
        // Running both classes prints exactly one generation line, labelled ProfiledA.
        Assert.assertTrue(run.m_output, run.m_output.matches("Profiler generation \\d+: ProfiledA\\s*"));
    }

    @Test
    public void integrationTestsSkippedOnlyBySkipITTests() {
        // Integration tests are allowed by default, skipITTests=true turns them off, and
        // timing-sensitive tests stay allowed. The finally block clears the property even if the
        // assertion fails.
        Assert.assertTrue(TestResourceManagement.allowIntegrationTests());
        System.setProperty("skipITTests", "true");
        try {
            Assert.assertFalse(TestResourceManagement.allowIntegrationTests());
        } finally {
            System.clearProperty("skipITTests");
        }
        Assert.assertTrue(TestResourceManagement.allowTimingSensitiveTests());
    }
}
