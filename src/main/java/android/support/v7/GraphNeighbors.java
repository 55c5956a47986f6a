/*
 * Forwards node lookups to a Guava Graph's predecessors and successors, returning whatever the
 * graph itself returns.
 */
package android.support.v7;

import com.google.common.graph.Graph;

public final class GraphNeighbors<N> {

    public static Iterable predecessors(Graph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successors(Graph graph, Object node) {
        return graph.successors(node);
    }
}
