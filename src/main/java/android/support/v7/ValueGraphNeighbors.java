/*
 * Forwards node lookups to a Guava ValueGraph's predecessors and successors; edge values play no
 * part in the result.
 */
package android.support.v7;

import com.google.common.graph.ValueGraph;

public final class ValueGraphNeighbors<N, V> {

    public static Iterable predecessors(ValueGraph valueGraph, Object node) {
        return valueGraph.predecessors(node);
    }

    public static Iterable successors(ValueGraph valueGraph, Object node) {
        return valueGraph.successors(node);
    }
}
