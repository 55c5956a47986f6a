/*
 * Robolectric test that drives real Guava objects through the classes under test and compares each
 * result with what Guava itself gives.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuavaForwardersTest {
    @Test
    public void forwardersReachTheRealMultimapsAndHasher() {
        // HashMultimap keeps a set per key, so after this put key a maps to {1}.
        SetMultimap<String, Integer> set = HashMultimap.create();
        set.put("a", 1);
        assertEquals(ImmutableSet.of(1), sq0.d(set, "a", Arrays.asList(2, 3)));
        assertEquals(ImmutableSet.of(2, 3), sq0.b(set, "a"));
        assertEquals(2, sq0.a(set).size());

        // ArrayListMultimap keeps duplicate values in insertion order, so k maps to [1, 2].
        ListMultimap<String, Integer> list = ArrayListMultimap.create();
        list.put("k", 1);
        list.put("k", 2);
        assertEquals(Arrays.asList(1, 2), su.b(list, "k"));
        assertTrue(list.isEmpty());

        Hasher hasher = Hashing.sha256().newHasher();
        HasherPrimitiveSinks.putInt(hasher, 42);
        // Guava defines hashInt(x) as putting x into a new hasher and hashing it, so equal codes
        // show that putInt fed the int into hasher.
        assertEquals(Hashing.sha256().hashInt(42), hasher.hash());
    }
}
