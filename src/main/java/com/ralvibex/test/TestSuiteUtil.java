/*
 * Builds a JUnit 3 TestSuite from the test classes in the suite class's package whose names pass
 * the filter. Names are sorted case-insensitively, so the suite order doesn't depend on the scan's
 * order.
 */
package com.ralvibex.test;

import com.ralvibex.util.CaseInsensitiveOrdering;
import com.ralvibex.util.Classes;
import com.ralvibex.util.ExceptionUtil;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

public final class TestSuiteUtil {

	private TestSuiteUtil() {}

	public static Test suite(@NotNull Class<?> suiteClass, @NotNull Predicate<String> filter) {
		final List<String> classNames = new ArrayList<String>();
		for (String testClassName : new Classes()
				.includeTests()
				.findClassNames(filter, suiteClass.getPackage().getName())) {
			classNames.add(testClassName);
		}
		Collections.sort(classNames, new CaseInsensitiveOrdering());
		final TestSuite suite = new TestSuite(suiteClass.getName());
		for (String testClassName : classNames) {
			try {
				// asSubclass throws ClassCastException for a matching class that doesn't extend
				// TestCase. A class that can't be loaded becomes an unchecked exception. Either
				// one stops building the whole suite.
				suite.addTestSuite(Class.forName(testClassName).asSubclass(junit.framework.TestCase.class));
			}
			catch (ClassNotFoundException e) {
				throw ExceptionUtil.wrapNonInterruptable(e);
			}
		}
		return suite;
	}
}
