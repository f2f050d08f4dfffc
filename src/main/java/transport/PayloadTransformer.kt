/*
 * Declares a typed one-method transformation from one value to another.
 */
package transport

fun interface PayloadTransformer<T, R> {
    fun apply(value: T): R
}
