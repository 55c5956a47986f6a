package android.support.v7;

/**
 * Declares an empty final class with no members or behavior.
 */
public final class EmptyAnvil
{}
