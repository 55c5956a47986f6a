/*
 * Declares a final class with no members of its own, holding no state.
 */
package android.support.v7;

public final class tn0 {
}
