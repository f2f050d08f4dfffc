/*
 * Declares a typed one-method result callback and an empty payload class.
 */
package callbacks

fun interface ResultCallback<T> {
    fun onResult(result: T)
}

class ResultPayload
