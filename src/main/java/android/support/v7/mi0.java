/*
 * Declares an empty final class with no fields or methods.
 */
package android.support.v7;

public final class mi0 {
}
