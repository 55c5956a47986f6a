/*
 * Forwards get, removeAll and replaceValues on a Guava SortedSetMultimap, each in two variants
 * returning the same result typed as Collection or as Set.
 */
package android.support.v7;

import com.google.common.collect.SortedSetMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * 以Collection或Set类型返回SortedSetMultimap的get、removeAll、replaceValues的结果
 * */
public final class SortedSetMultimapValues<K,V> {

	public static Collection getValues(SortedSetMultimap instance, Object key){
		return instance.get(key);
	}

	public static Set getSortedValues(SortedSetMultimap instance, Object key){
		return instance.get(key);
	}

	/**
	 * Removes every value stored under the key and returns those removed values.
	 */
	@CanIgnoreReturnValue
	public static Collection removeAllValues(SortedSetMultimap instance, @CheckForNull Object key){
		return instance.removeAll(key);
	}

	@CanIgnoreReturnValue
	public static Set removeAllSortedValues(SortedSetMultimap instance, @CheckForNull Object key){
		return instance.removeAll(key);
	}

	/**
	 * Replaces the key's values with those from the iterable and returns the previous values;
	 * duplicate inputs collapse because each key's values form a set.
	 */
	@CanIgnoreReturnValue
	public static Collection replaceAllValues(SortedSetMultimap instance, Object key, Iterable values){
		return instance.replaceValues(key, values);
	}

	@CanIgnoreReturnValue
	public static Set replaceAllSortedValues(SortedSetMultimap instance, Object key, Iterable values){
		return instance.replaceValues(key, values);
	}

}
