/*
 * Empty final class declaring no members beyond the implicit default constructor.
 */
package android.support.v7;

public final class vr0
{
}
