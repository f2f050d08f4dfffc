package oa

fun interface ValueCallback {
    fun onValue(value: Any?)
}
