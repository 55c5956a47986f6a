/*
 * Static accessors return the four result maps of a Guava SortedMapDifference as raw Maps:
 * differing values, shared entries, and entries only on the left or right.
 */
package android.support.v7;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public final class SortedMapDifferenceViews<K, V> {
  public static Map entriesDiffering(SortedMapDifference smd){
    return smd.entriesDiffering();
  }

  public static Map entriesInCommon(SortedMapDifference smd){
    return smd.entriesInCommon();
  }

  public static Map entriesOnlyOnLeft(SortedMapDifference smd){
    return smd.entriesOnlyOnLeft();
  }

  public static Map entriesOnlyOnRight(SortedMapDifference smd){
    return smd.entriesOnlyOnRight();
  }

}
