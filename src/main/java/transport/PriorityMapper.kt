/*
 * Maps a stored ordinal back to EventPriority; an out-of-range value throws
 * ArrayIndexOutOfBoundsException.
 */
package transport

object PriorityMapper {
    fun fromValue(value: Int) = EventPriority.values()[value]
}
