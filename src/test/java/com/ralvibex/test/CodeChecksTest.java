/*
 * Runs the enum, MAX_LENGTH, implements-order, EcException-usage and runner checks against the
 * good and bad fixture packages. Each good fixture must pass and each bad one must fail with the
 * expected text. Failures are caught as AssertionError, and every given regular expression must be
 * found in the message.
 */
package com.ralvibex.test;

import com.ralvibex.checks.bad.BadEnums;
import com.ralvibex.checks.bad.BadRunners;
import com.ralvibex.checks.good.GoodEnums;
import com.ralvibex.checks.good.GoodRunners;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The code checks on the fixture packages com.ralvibex.checks.good and .bad.
 */
public class CodeChecksTest {

    /**
     * An empty exceptions list, so no fixture enum is excused.
     */
    private static final Collection<Class<? extends Enum<?>>> NONE = Collections.emptyList();

    private static void assertFails(ThrowingRunnable check, String... expected) {
        // assertThrows fails if the check passes, so a check that stops reporting breaks the test.
        final String message = Assert.assertThrows(AssertionError.class, check).getMessage();
        for (String pattern : expected) {
            // find, not matches, lets a pattern hit any part of the message, and the full message
            // is shown when one misses.
            Assert.assertTrue(message, Pattern.compile(pattern).matcher(message).find());
        }
    }

    @Test
    public void enumChecksReportUnsortedAndWrongMaxLength() {
        // The diff shows beta removed before Alpha and added after it, which is the order the
        // check wants.
        assertFails(() -> new BadEnums().assertEnums(NONE),
                "^Enum problem:\\s+com\\.ralvibex\\.checks\\.bad\\.BadEnums\\$Unsorted\\s+\t--- unsorted(?s).*\t-beta\\s+\t Alpha\\s+\t\\+beta\\s+$");
        assertFails(() -> new BadEnums().assertMaxLength(NONE),
                "No MAX_LENGTH field in class com.ralvibex.checks.bad.BadEnums\\$PrivateMaxLength",
                "BadEnums\\$WrongMaxLength has incorrect MAX_LENGTH value. Is 3 should be 5");
        // WrongMaxLength declares 3 while ALPHA has 5 letters. The call on PrivateMaxLength that
        // follows must pass even though assertMaxLength found no usable field there.
        assertFails(() -> ConvertUtilTestSupport.assertMaxLength(BadEnums.WrongMaxLength.class),
                "length of ALPHA \\(5\\) < 3");
        ConvertUtilTestSupport.assertMaxLength(BadEnums.PrivateMaxLength.class);
    }

    @Test
    public void enumChecksPassSortedAndListedEnumsAndReportCruft() throws Exception {
        new GoodEnums().assertEnums(NONE);
        new GoodEnums().assertMaxLength(NONE);
        // Listing an enum as an exception silences its report, and listing every bad enum lets the
        // MAX_LENGTH check pass.
        new BadEnums().assertEnums(Collections.<Class<? extends Enum<?>>>singletonList(BadEnums.Unsorted.class));
        new BadEnums().assertMaxLength(Arrays.<Class<? extends Enum<?>>>asList(BadEnums.Unsorted.class,
                BadEnums.WrongMaxLength.class, BadEnums.PrivateMaxLength.class));
        // Listed enums that raise no problem are reported as cruft. The body of WithBody.FIRST is
        // the anonymous class WithBody$1.
        assertFails(() -> new GoodEnums().assertEnums(Arrays.<Class<? extends Enum<?>>>asList(BadEnums.Unsorted.class,
                GoodEnums.WithBody.FIRST.getClass())),
                "BadEnums\\$Unsorted.* Cruft in exceptions list",
                "GoodEnums\\$WithBody\\$1\\.<init>\\(GoodEnums\\.java:\\d+\\) Cruft in exceptions list");
    }

    @Test
    public void implementsListsMustBeSorted() throws Exception {
        assertFails(() -> new ImplementsTestSupport().interfacesAreSorted("com.ralvibex.checks.bad"),
                "^Unsorted implements lists:\\s+\tat com\\.ralvibex\\.checks\\.bad\\.BadEnums\\$UnsortedImplements\\.<init>\\(BadEnums\\.java:\\d+\\) "
                + "\\s+\t--- unsorted(?s).*\t-Serializable\\s+\t Cloneable\\s+\t\\+Serializable\\s+$");
        new ImplementsTestSupport().interfacesAreSorted("com.ralvibex.checks.good");
    }

    @Test
    public void testExpectingEcExceptionIsListed() {
        // The pattern requires NoRunner.expectsEcException to be the single entry after the
        // heading.
        assertFails(EcExceptionTestSupport::assertUseAssertEcException,
                "use TestUtil.assertEcException:\\s+\tat com\\.ralvibex\\.checks\\.bad\\.BadRunners\\$NoRunner\\.expectsEcException\\(BadRunners\\.java:\\d+\\) \\s*$");
    }

    @Test
    public void testClassesMustRunWithTestRunner() throws Exception {
        assertFails(() -> new BadRunners().assertTestRunner(),
                "BadRunners\\$NoRunner.* no @RunWith annotation",
                "BadRunners\\$OtherRunner.* incorrect @RunWith annotation: JUnit4");
        new GoodRunners().assertTestRunner();
    }

    @Test
    public void suiteHoldsThePackagesGwtTests() {
        // Of the classes in GoodRunners' package, only SampleGwtTest is expected to pass
        // IsGwtTestClass, so the suite holds one test.
        final junit.framework.Test suite = TestSuiteUtil.suite(GoodRunners.class, new IsGwtTestClass());
        Assert.assertEquals(1, suite.countTestCases());
        Assert.assertEquals("com.ralvibex.checks.good.GoodEnums$SampleGwtTest", ((junit.framework.TestSuite) suite).testAt(0).toString());
    }
}
