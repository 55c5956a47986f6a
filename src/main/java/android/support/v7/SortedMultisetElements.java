/*
 * Returns a SortedMultiset's distinct-element set, typed either as a plain Set or as a SortedSet.
 */
package android.support.v7;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class SortedMultisetElements<E> {

	public static Set elementSet(SortedMultiset smm){
		return smm.elementSet();
	}

	public static SortedSet sortedElementSet(SortedMultiset smm){
		return smm.elementSet();
	}

}
