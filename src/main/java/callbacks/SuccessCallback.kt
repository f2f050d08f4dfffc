/*
 * Declares a one-method callback that takes an untyped success result.
 */
package callbacks

fun interface SuccessCallback {
    fun invoke(result: Any?)
}
