/*
 * Declares a one-method callback that receives one untyped value.
 */
package callbacks

fun interface ValueCallback {
    fun onValue(value: Any?)
}
