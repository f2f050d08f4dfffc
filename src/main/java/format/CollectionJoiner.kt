/*
 * Formats a slice of a backing array the way collections print, putting a marker in place of
 * self-references so that printing a collection that holds itself does not recurse forever.
 */
package format

object CollectionJoiner {
    // "[a, b]" for array[offset until offset + length]; the collection itself shows as
    // "(this Collection)".
    fun subarrayToString(
        array: Array<Any?>,
        offset: Int,
        length: Int,
        thisCollection: Collection<*>
    ): String = (offset until offset + length).joinToString(", ", "[", "]") { index: Int ->
        val element: Any? = array[index]
        if (element === thisCollection) "(this Collection)" else element.toString()
    }
}
