/*
 * Static one-line pass-throughs to a Guava ListMultimap given as the first argument. a returns the
 * values under a key, b removes all of them, and c replaces them from an Iterable. Each method
 * returns whatever collection the multimap hands back, and none keeps state.
 */
package android.support.v7;

import com.google.common.collect.ListMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

import javax.annotation.CheckForNull;

public final class su<K, V> {
    public static Collection a(ListMultimap listMultimap, Object obj) {
        return listMultimap.get(obj);
    }

    /**
     * The result can be ignored because removeAll changes the multimap itself.
     */
    @CanIgnoreReturnValue
    public static Collection b(ListMultimap listMultimap, @CheckForNull Object obj) {
        return listMultimap.removeAll(obj);
    }

    /**
     * The returned collection holds the key's earlier values, so callers that only need the
     * replacement may drop it.
     */
    @CanIgnoreReturnValue
    public static Collection c(ListMultimap listMultimap, Object obj, Iterable iterable) {
        return listMultimap.replaceValues(obj, iterable);
    }
}
