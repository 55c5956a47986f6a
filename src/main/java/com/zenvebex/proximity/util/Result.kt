/*
 * The outcome of a call. Failure is a Result<Nothing>, so with the covariant T it fits any
 * Result<T>, and a when over the two cases is exhaustive.
 */
package com.zenvebex.proximity.util

sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Failure(val error: Throwable) : Result<Nothing>()
}
