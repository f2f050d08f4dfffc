/*
 * Declares a one-method unit of work that returns an untyped value.
 */
package sync

fun interface CriticalWork {
    fun call(): Any?
}
