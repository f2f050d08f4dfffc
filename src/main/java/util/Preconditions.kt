/*
 * Validates sub-list bounds for callers such as RootList.subList.
 */
package util

object Preconditions {
    // Checks a fromIndex..toIndex range (toIndex exclusive) against a list of the given size.
    fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        // Example: size 5 with from 3 and to 2 passes the first check and throws
        // IllegalArgumentException, while from 0 and to 6 throws IndexOutOfBoundsException.
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }
}
