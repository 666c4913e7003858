/*
 * Helpers that tests use to guard shared JVM resources: switches read from system properties, a
 * thread-leak check, and a routine that nulls a test instance's reference fields. Callers take a
 * snapshot with captureCurrentThreads before a test and pass it to assertNoMoreThreads afterwards,
 * which examines only thread ids absent from that snapshot. Field clearing relies on a cache of
 * per-class field lists built by NullableFieldsLoader and held through soft values.
 */
package com.ralvibex.test;

import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SystemUtil;
import com.ralvibex.util.Threads;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

public final class TestResourceManagement {

    /**
     * Matched case-insensitively against the whole thread name. A matching thread is accepted the
     * first time its name is seen; a later thread with the same name is still checked unless
     * KNOWN_DUPLICATES also matches it.
     */
    public static final Pattern KNOWN_THREADS = Pattern.compile("^(" +
            "socketManager|" +
            "Agent-\\d+|" +
            "SocketPoolReaper|" +
            "com\\.mchange\\.v2\\.async\\.ThreadPoolAsynchronousRunner\\$PoolThread-#\\d|" +
            "BoneCP-.+|" +
            "com\\.google\\.common\\.base\\.internal\\.Finalizer|" +
            "JMX .+|" +
            "Keep-Alive-Timer|" +
            "MultiThreadedHttpConnectionManager .+|" +
            "Compress .+|" +
            "quartzScheduler_QuartzSchedulerThread|" +
            "RMI .+|" +
            "org\\.hibernate\\.cache\\..+|" +
            "Timer-\\d+|" +
            "YJPAgent-.+|" +
            "Resource Destroyer.+|" +
            "net.sf.ehcache.CacheManager.*|" +
            "Abandoned connection cleanup thread|" +
            "GC Daemon|" +
            "Wrapper-Startup-Runner|" +
            "Wrapper-Control-Event-Monitor|" +
            "FakeAgentHttp-.+|" +
            "class org.xbill.DNS.SimpleResolver:.+|" +
            "CloverFlushThread|" +
            "AWT-AppKit|" +
            "AWT-Shutdown|" +
            "Thread-\\d \\(HornetQ-client-global-(scheduled-)?threads-\\d+\\)|" +
            "pool-\\d+-thread-\\d+|" +
            "process reaper|" +
            ")$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Consulted only for names that already match KNOWN_THREADS. Threads with these names are
     * accepted however many share the name.
     */
    public static final Pattern KNOWN_DUPLICATES = Pattern.compile("^(" +
            "BoneCP-.+|" +
            "com.google.common.base.internal.Finalizer|" +
            "com\\.mchange\\.v2\\..+|" +
            "Keep-Alive-Timer|" +
            "quartzScheduler_QuartzSchedulerThread|" +
            "class org.xbill.DNS.SimpleResolver:.+|" +
            "CloverFlushThread|" +
            ")$",
            Pattern.CASE_INSENSITIVE);

    @NotNull
    private final static Boolean ALLOW_TIMING_SENSITIVE_TESTS;

    static {
        final String value = SystemUtil.getProperty("COMMANDER_TIMING_SENSITIVE_TESTS");
        // Timing-sensitive tests are allowed when the property is unset or exactly "1"; any other
        // value, "true" included, disables them. The property is read once, when the class loads.
        ALLOW_TIMING_SENSITIVE_TESTS = value == null || "1".equals(value);
    }

    private TestResourceManagement() {}

    public static boolean allowIntegrationTests() {
        // Integration tests run unless skipITTests is "true" in any letter case; Boolean.valueOf
        // treats null and any other text as false.
        return !Boolean.valueOf(SystemUtil.getProperty("skipITTests", null));
    }

    public static boolean allowTimingSensitiveTests() {
        return ALLOW_TIMING_SENSITIVE_TESTS;
    }

    public static void assertNoMoreThreads(@NotNull Map<Long, String> threads) {
        // Only ids not in the snapshot are examined, so threads that existed before the test are
        // ignored whatever their state.
        final Set<Long> newThreadIds = Sets.difference(captureCurrentThreads().keySet(), threads.keySet());
        if (newThreadIds.isEmpty())
            return;

        // Entries come back null for threads that ended between the two calls; the loop skips
        // them.
        final ThreadInfo[] threadInfos = ManagementFactory.getThreadMXBean().getThreadInfo(Longs.toArray(newThreadIds));

        final StringBuilder errors = new StringBuilder();
        // Seeded with the names captured before the test, so a known name is accepted only the
        // first time it appears, before or after.
        final Collection<String> existingNames = new HashSet<String>(threads.values());
        for (ThreadInfo threadInfo : threadInfos) {
            if (threadInfo == null)
                continue; // Thread is no longer alive

            final String threadName = threadInfo.getThreadName();
            boolean duplicateName = false;
            // Trace: a new "Timer-3" not in the snapshot is added and skipped. A second "Timer-3"
            // fails the add, doesn't match KNOWN_DUPLICATES, and goes on to the checks below
            // flagged as a duplicate.
            if (KNOWN_THREADS.matcher(threadName).matches()) {
                if (existingNames.add(threadName))
                    continue;
                if (KNOWN_DUPLICATES.matcher(threadName).matches())
                    continue;

                duplicateName = true;
            }

            // A thread that can't be resolved from its id is skipped, like one that has ended.
            final Thread thread = Threads.getThreadById(threadInfo.getThreadId());
            if (thread == null)
                continue;

            // Skip threads started by LDAP or DNS lookups
            final StackTraceElement[] stackTrace = thread.getStackTrace();
            if (stackTrace.length > 1) {
                // The frame just above the bottom of the stack identifies the code the thread was
                // started to run.
                final String className = stackTrace[stackTrace.length - 2].getClassName();
                if (className.startsWith("com.sun.jndi.ldap"))
                    continue;
                if (className.startsWith("sun.net.dns"))
                    continue;
            }

            try {
                // Each thread gets up to one second to end until one is recorded as still running;
                // after that, the remaining threads are checked without waiting.
                if (errors.length() == 0)
                    thread.join(1000);
            }
            catch (InterruptedException ignored) {
                // Restores the interrupt flag and returns without failing, so an interrupted check
                // reports nothing.
                Thread.currentThread().interrupt();
                return;
            }

            if (thread.isAlive()) {
                // The prefix marks known names that appeared once too often, setting them apart
                // from unknown ones.
                if (duplicateName)
                    errors.append("duplicate: ");
                errors.append(threadName)
                        .append(StringUtil.EOL)
                        .append(StringUtil.indentBlock(ExceptionUtil.formatStackTrace(thread.getStackTrace()), "\t")).append(StringUtil.EOL);
            }
        }
        if (errors.length() > 0)
            Assert.fail("Test left threads running: " + StringUtil.EOL + errors);
    }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    public static Map<Long, String> captureCurrentThreads() {
        final ThreadInfo[] threadInfos = ManagementFactory.getThreadMXBean()
                .getThreadInfo(ManagementFactory.getThreadMXBean().getAllThreadIds());

        // The id list is fetched again only to size the map; threads starting or ending in between
        // affect capacity only.
        final Map<Long,String> threads = new HashMap<Long, String>(ManagementFactory.getThreadMXBean().getAllThreadIds().length);
        for (ThreadInfo threadInfo : threadInfos) {
            // According to javadoc GetThreadInfo(), there is possibly a race condition with a thread that has already terminated
            if (threadInfo != null)
                threads.put(threadInfo.getThreadId(), threadInfo.getThreadName());
        }

        return threads;
    }

    private static final LoadingCache<Class<?>, Collection<Field>> s_nullableFields;

    static {
        // Soft values let the garbage collector drop a class's field list when memory is short;
        // getUnchecked rebuilds it on the next request.
        s_nullableFields = CacheBuilder.newBuilder().softValues().build(new NullableFieldsLoader());
    }

    /**
     * Sets each non-final, non-static, reference-typed field of the instance's com.ralvibex class
     * chain to null, so objects the test held can be collected.
     */
    public static void reduceMemoryUsage(@NotNull Object test) {
        final Collection<Field> fields = s_nullableFields.getUnchecked(test.getClass());
        for (Field field : fields) {
            try {
                // Private fields need setAccessible before set. An IllegalAccessException aborts
                // the whole call as an unchecked exception, leaving the later fields untouched.
                if (!field.isAccessible())
                    field.setAccessible(true);
                field.set(test, null);
            }
            catch (IllegalAccessException e) {
                throw ExceptionUtil.wrapNonInterruptable(e);
            }
        }
    }

    private static class NullableFieldsLoader extends CacheLoader<Class<?>, Collection<Field>> {

        @Override
        @NotNull
        public Collection<Field> load(@NotNull Class<?> testClass) {
            final Collection<Field> fields = new ArrayList<Field>();
            // Example: for FooTest extends BaseTest extends junit.framework.TestCase, with both
            // test classes under com.ralvibex, fields of FooTest and BaseTest are gathered and the
            // walk stops at TestCase.
            Class<?> cls = testClass;
            // Walks up the superclasses and stops at the first class whose name lacks the
            // com.ralvibex prefix.
            while (cls != null && cls.getName().startsWith("com.ralvibex")) {
                for (Field field : cls.getDeclaredFields()) {
                    // Final and static fields are left alone, and primitive fields are skipped
                    // because they can't hold null.
                    if (Modifier.isFinal(field.getModifiers()))
                        continue;

                    if (Modifier.isStatic(field.getModifiers()))
                        continue;

                    if (field.getType().isPrimitive())
                        continue;

                    fields.add(field);
                }
                cls = cls.getSuperclass();
            }
            return fields;
        }
    }
}
