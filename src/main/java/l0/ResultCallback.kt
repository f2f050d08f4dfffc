package l0

fun interface ResultCallback {
    fun invoke(result: Any?)
}
