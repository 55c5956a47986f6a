/*
 * Forwards to a Guava RowSortedTable's rowKeySet and rowMap, which that interface declares as
 * views sorted by row key.
 */
package android.support.v7;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

public final class RowSortedTableHelper<R, C, V> {

    public static Set rowKeySet(RowSortedTable rowSortedTable) {
        return rowSortedTable.rowKeySet();
    }

    public static Map rowMap(RowSortedTable rowSortedTable) {
        return rowSortedTable.rowMap();
    }
}
