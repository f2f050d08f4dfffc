/*
 * Declares a predicate over a version and four integer fields.
 */
package frames

interface FrameFilter {
    fun matches(version: Int, first: Int, second: Int, third: Int, fourth: Int): Boolean
}
