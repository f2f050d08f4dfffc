package c7

fun interface CriticalWork {
    fun call(): Any?
}
