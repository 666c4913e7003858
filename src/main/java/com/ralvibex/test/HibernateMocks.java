package com.ralvibex.test;

import java.util.Collections;

import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.mockito.ArgumentMatcher;
import org.mockito.Matchers;
import org.mockito.Mockito;

/**
 * Utilities for developing NTests.
 */
public final class HibernateMocks {

    /**
     * Static helpers only; never instantiated.
     */
    private HibernateMocks() {
    }

    /**
     * Creates an <a href="https://github.com/mockito/mockito/wiki/How-to-write-matchers">argument matcher</a> for
     * hibernate {@link Criterion}.
     *
     * @param criterion the criterion to match
     *
     * @return a criterion argument matcher
     */
    public static Criterion criterion(@NotNull final Criterion criterion) {
        // argThat registers the matcher with Mockito and returns null, so the call has to sit
        // inline as an argument of a when(...) or verify(...) call.
        return Matchers.argThat(new ArgumentMatcher<Criterion>() {

            @Override
            public boolean matches(@NonNls Object argument) {
                // Equality is by rendered text, not equals(), so any two criteria that print the
                // same string match.
                return criterion.toString().equals(argument.toString());
            }
        });
    }

    /**
     * Creates an <a href="https://github.com/mockito/mockito/wiki/How-to-write-matchers">argument matcher</a> for
     * hibernate {@link Order}.
     *
     * @param order the order to match
     *
     * @return an order argument matcher
     */
    public static Order order(@NotNull final Order order) {
        return Matchers.argThat(new ArgumentMatcher<Order>() {
            @Override
            public boolean matches(@NonNls Object argument) {
                // Like criterion(), compares rendered text, so two orders on the same property and
                // direction match.
                return order.toString().equals(argument.toString());
            }
        });
    }

    /**
     * Stubs the supplied criteria mock for common {@link Criteria} methods.
     *
     * @param criteria the mock to stub
     */
    public static void stubCriteria(@NotNull Criteria criteria) {
        // Each builder-style method returns the mock itself, so chained calls in the code under
        // test keep working. A test can re-stub any of these afterwards; the later stubbing wins.
        Mockito.when(criteria.add(Matchers.any(Criterion.class))).thenReturn(criteria);
        Mockito.when(criteria.addOrder(Matchers.any(Order.class))).thenReturn(criteria);
        Mockito.when(criteria.createAlias(Mocks.anyString(), Mocks.anyString())).thenReturn(criteria);
        // Lookups find nothing unless a test stubs list() again.
        Mockito.when(criteria.list()).thenReturn(Collections.emptyList());
        Mockito.when(criteria.setCacheable(Matchers.anyBoolean())).thenReturn(criteria);
        Mockito.when(criteria.setCacheMode(Matchers.any(CacheMode.class))).thenReturn(criteria);
        Mockito.when(criteria.setComment(Mocks.anyString())).thenReturn(criteria);
        Mockito.when(criteria.setFetchMode(Mocks.anyString(), Matchers.any(FetchMode.class))).thenReturn(criteria);
        Mockito.when(criteria.setFetchSize(Matchers.anyInt())).thenReturn(criteria);
        Mockito.when(criteria.setFlushMode(Matchers.any(FlushMode.class))).thenReturn(criteria);
        Mockito.when(criteria.setMaxResults(Matchers.anyInt())).thenReturn(criteria);
        Mockito.when(criteria.setProjection(Matchers.any(Projection.class))).thenReturn(criteria);
    }

    /**
     * Stubs the query mock such that its chaining operations return the query itself and <code>list()</code> returns
     * an empty list.
     *
     * @param query the query mock to stub
     *
     * @see #stubCriteria
     */
    @SuppressWarnings("deprecation")
    public static void stubQuery(@NotNull Query query) {
        Mockito.when(query.list()).thenReturn(Collections.emptyList());
        // The same ScrollableResults mock is returned on every call. Its unstubbed methods return
        // Mockito defaults, so next() is false and scrolling yields no rows.
        Mockito.when(query.scroll(Matchers.any(ScrollMode.class))).thenReturn(Mockito.mock(ScrollableResults.class));
        Mockito.when(query.setCacheable(Matchers.anyBoolean())).thenReturn(query);
        Mockito.when(query.setComment(Mocks.anyString())).thenReturn(query);
        Mockito.when(query.setFetchSize(Matchers.anyInt())).thenReturn(query);
        Mockito.when(query.setMaxResults(Matchers.anyInt())).thenReturn(query);

        // these current stubs are unsatisfactory.
        // what is better?
        // + allow queriesand expectations to be programmed and then have a class that applies them?
        // + have a general-purpose parameter matcher that indicates which comparisons should be made rather than a
        // literal
        // maps/sets/lists of primitives.
        // + have both?
        Mockito.when(query.setParameter(Mocks.anyString(), Matchers.anyObject())).thenReturn(query).thenReturn(query)
                .thenReturn(query);
        // Each setParameterList overload needs its own stubbing. The Type witness selects the
        // three-argument form; the next two cover the Collection and array forms.
        Mockito.when(query.setParameterList(Mocks.anyString(), Matchers.anyCollection(), Mockito.<Type>anyObject()))
                .thenReturn(query);
        Mockito.when(query.setParameterList(Mocks.anyString(), Matchers.anyCollection())).thenReturn(query);
        Mockito.when(query.setParameterList(Mocks.anyString(), Matchers.any(Object[].class))).thenReturn(query);
    }

    /**
     * Stubs the SQL query mock such that its chaining operations return the query itself and <code>list()</code>
     * returns an empty list.
     *
     * @param query the query mock to stub
     *
     * @see #stubCriteria
     */
    @SuppressWarnings("deprecation")
    public static void stubSQLQuery(@NotNull SQLQuery query) {
        // The LongType argument selects the addScalar overload that takes a Type.
        Mockito.when(query.addScalar(Mocks.anyString(), Matchers.any(LongType.class))).thenReturn(query);
        // Same defaults as stubQuery: empty results, chaining methods return the query.
        Mockito.when(query.list()).thenReturn(Collections.emptyList());
        Mockito.when(query.setCacheable(Matchers.anyBoolean())).thenReturn(query);
        Mockito.when(query.setComment(Mocks.anyString())).thenReturn(query);
        Mockito.when(query.setFetchSize(Matchers.anyInt())).thenReturn(query);
        Mockito.when(query.setMaxResults(Matchers.anyInt())).thenReturn(query);

        // these current stubs are unsatisfactory.
        // what is better?
        // + allow queriesand expectations to be programmed and then have a class that applies them?
        // + have a general-purpose parameter matcher that indicates which comparisons should be made rather than a
        // literal
        // maps/sets/lists of primitives.
        // + have both?
        Mockito.when(query.setParameter(Mocks.anyString(), Matchers.anyObject())).thenReturn(query).thenReturn(query)
                .thenReturn(query);
    }
}
