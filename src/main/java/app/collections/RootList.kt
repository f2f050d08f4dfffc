/*
 * Array-backed list that shares its storage and modCount with its range views. Public mutators
 * check immutability and bounds, then funnel into insert, insertAll, removeInternal and
 * removeRangeInternal, which views can also call with their own offsets; filterRange compacts a
 * window in place. Capacity grows in makeRoom, and vacated tail slots are nulled.
 */
package app.collections

import util.Preconditions
import java.util.RandomAccess

/**
 * Mutable list over a backing array. Its sub-lists are BackedSubList views that write through to
 * it; modCount goes up once per structural change (not on set, nor on a removal that removes
 * nothing), which is what the views check against.
 */
class RootList<E> : AbstractMutableList<E>(), RandomAccess {
    private var array: Array<Any?> = arrayOfNulls(10)
    private var length: Int = 0
    private var immutable: Boolean = false

    /**
     * Returns the current backing array; makeRoom swaps in a new one on growth, so a reference
     * taken earlier stops seeing later writes.
     */
    fun getArray(): Array<Any?> = array

    fun getModCount(): Int = modCount

    fun getImmutable(): Boolean = immutable

    // Makes this list and every view over it read-only for good.
    fun makeImmutable(): List<E> {
        immutable = true
        return this
    }

    override val size: Int
        get() = length

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E {
        checkIndex(index, length)
        return array[index] as E
    }

    @Suppress("UNCHECKED_CAST")
    override fun set(index: Int, element: E): E {
        ensureMutable()
        checkIndex(index, length)
        val original: E = array[index] as E
        array[index] = element
        return original
    }

    override fun add(index: Int, element: E) {
        ensureMutable()
        // Bound length + 1 lets index equal length, which appends.
        checkIndex(index, length + 1)
        insert(index, element)
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        ensureMutable()
        checkIndex(index, length + 1)
        // An empty collection opens no slots but still bumps modCount in makeRoom, and the call
        // returns false.
        insertAll(index, elements, elements.size)
        return elements.isNotEmpty()
    }

    @Suppress("UNCHECKED_CAST")
    override fun removeAt(index: Int): E {
        ensureMutable()
        checkIndex(index, length)
        return removeInternal(index) as E
    }

    override fun clear() {
        ensureMutable()
        removeRangeInternal(0, length)
    }

    @Suppress("UNCHECKED_CAST")
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<E> {
        Preconditions.checkRangeIndexes(fromIndex, toIndex, length)
        return BackedSubList(
            array = array,
            offset = fromIndex,
            length = toIndex - fromIndex,
            parent = null,
            root = this as RootList<Any?>
        ) as MutableList<E>
    }

    fun insert(index: Int, element: E) {
        makeRoom(index, 1)
        array[index] = element
    }

    fun insertAll(index: Int, elements: Collection<E>, size: Int) {
        makeRoom(index, size)
        // Exactly size slots were opened, so size must equal the number of elements the collection
        // yields.
        elements.forEachIndexed { i: Int, element: E -> array[index + i] = element }
    }

    fun removeInternal(index: Int): Any? {
        val original: Any? = array[index]
        removeRangeInternal(index, 1)
        return original
    }

    fun removeRangeInternal(from: Int, size: Int) {
        // A zero-size removal leaves modCount alone, so a filter that removes nothing does not
        // disturb the views.
        if (size > 0) {
            ++modCount
        }
        // Example: length 5, from 1, size 2 moves elements 3 and 4 into slots 1 and 2, nulls slots
        // 3 and 4, and leaves length 3.
        array.copyInto(array, from, from + size, length)
        array.fill(null, length - size, length)
        length -= size
    }

    /**
     * Removes from array[offset until offset + length] the elements that are in collection (or,
     * with retain, that are not). Returns how many it removed.
     */
    fun filterRange(offset: Int, length: Int, collection: Collection<E>, retain: Boolean): Int {
        var kept: Int = offset
        for (index in offset until offset + length) {
            val element: Any? = array[index]
            // Survivors slide left to kept in their original order; because the test uses
            // contains, all copies of one value go or all stay.
            if (collection.contains(element) == retain) {
                array[kept++] = element
            }
        }
        // Example: offset 2 and length 4 with one element kept give kept 3 and removed 3, so the
        // tail past the window shifts left by three.
        val removed: Int = offset + length - kept
        removeRangeInternal(kept, removed)
        return removed
    }

    // Opens size slots at index, growing the array when needed; counts as one change.
    private fun makeRoom(index: Int, size: Int) {
        if (length + size > array.size) {
            // Grows to the larger of the needed size and double the capacity: 10 full plus 1 gives
            // 20, and 10 plus 25 gives 35.
            array = array.copyOf(maxOf(length + size, array.size * 2))
        }
        array.copyInto(array, index + size, index, length)
        length += size
        ++modCount
    }

    private fun ensureMutable() {
        if (immutable) {
            throw UnsupportedOperationException()
        }
    }

    private fun checkIndex(index: Int, bound: Int) {
        if (index !in 0 until bound) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
    }
}
