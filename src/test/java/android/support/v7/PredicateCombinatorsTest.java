/*
 * Robolectric test that checks the predicates under test match exact values and null, and that
 * they compose through the default or, and and negate methods of androidx Predicate.
 */
package android.support.v7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PredicateCombinatorsTest {
    @Test
    public void combinatorsComposeThroughTheRealPredicate() {
        Predicate<Object> isA = ym0.g("a");
        Predicate<Object> isNull = ym0.g(null);
        assertTrue(isA.test("a"));
        assertFalse(isA.test("b"));
        assertTrue(isNull.test(null));
        assertFalse(isNull.test("a"));

        Predicate<Object> aOrNull = isA.or(isNull);
        assertTrue(aOrNull.test(null));
        assertTrue(aOrNull.test("a"));
        assertFalse(aOrNull.test("b"));

        Predicate<Object> notA = isA.negate();
        assertTrue(notA.test("b"));
        // For "a", notA is already false, so the and fails; for "b", both sides are true.
        assertFalse(notA.and(isNull.negate()).test("a"));
        assertTrue(notA.and(isNull.negate()).test("b"));
        assertFalse(ym0.j(isA).test("a"));
    }
}
