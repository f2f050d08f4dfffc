/*
 * Declares a parameterless function that returns an untyped value.
 */
package functions

fun interface NoArgFunction {
    fun invoke(): Any?
}
