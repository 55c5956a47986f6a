/*
 * Static one-line pass-throughs to a Guava SetMultimap given as the first argument. a returns its
 * entries, and b returns the values stored under one key. c removes every value under a key, and d
 * swaps them for a new set. Each method returns whatever collection the multimap returns and keeps
 * no state of its own.
 */
package android.support.v7;

import com.google.common.collect.SetMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

import javax.annotation.CheckForNull;

public final class sq0<K, V> {
    public static Collection a(SetMultimap setMultimap) {
        return setMultimap.entries();
    }

    public static Collection b(SetMultimap setMultimap, Object obj) {
        return setMultimap.get(obj);
    }

    /**
     * Callers may drop the result, because the removal happens on the multimap itself whether or
     * not the returned collection is read.
     */
    @CanIgnoreReturnValue
    public static Collection c(SetMultimap setMultimap, @CheckForNull Object obj) {
        return setMultimap.removeAll(obj);
    }

    /**
     * In Guava, replaceValues returns the values the key held before the call; the result may
     * likewise be ignored.
     */
    @CanIgnoreReturnValue
    public static Collection d(SetMultimap setMultimap, Object obj, Iterable iterable) {
        return setMultimap.replaceValues(obj, iterable);
    }
}
