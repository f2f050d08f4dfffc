/*
 * Declares a one-method deferred value as a functional interface.
 */
package futures

// A result to be read later: get() gives the value or throws the failure.
fun interface PendingResult {
    fun get(): Any?
}
