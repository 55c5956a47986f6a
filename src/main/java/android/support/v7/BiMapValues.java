/*
 * Exposes a BiMap's values as a raw Collection through one static call.
 */
package android.support.v7;

import com.google.common.collect.BiMap;

import java.util.Collection;

public final class BiMapValues<K, V> {

	public static Collection values(BiMap instance){
		return instance.values();
	}

}
