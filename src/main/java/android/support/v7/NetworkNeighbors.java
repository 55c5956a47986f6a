/*
 * Static pass-throughs that return a node's predecessor or successor nodes from a Guava Network
 * graph.
 */
package android.support.v7;

import com.google.common.graph.Network;

public final class NetworkNeighbors<N, E> {
    public static Iterable predecessors(Network network, Object obj) {
        return network.predecessors(obj);
    }

    public static Iterable successors(Network network, Object obj) {
        return network.successors(obj);
    }
}
