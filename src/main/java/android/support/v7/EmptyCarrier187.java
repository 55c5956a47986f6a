/*
 * A final class with no fields, methods or declared constructors.
 */
package android.support.v7;

public final class EmptyCarrier187 {
}
