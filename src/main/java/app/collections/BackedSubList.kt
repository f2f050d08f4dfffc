/*
 * A mutable list view over the slice [offset, offset + length) of an array shared with a RootList,
 * possibly nested inside another view. Reads index straight into the shared array, while
 * structural writes pass an absolute array index up the parent chain to the root, and each level
 * adjusts its own length and modCount on the way. Every view compares its modCount with the
 * root's, so only the views on the path of a change keep step with the root. Views made through
 * another route then throw ConcurrentModificationException.
 */
package app.collections

import format.CollectionJoiner
import util.Preconditions
import java.io.Serializable
import java.util.Arrays
import java.util.ConcurrentModificationException
import java.util.RandomAccess

// Mutable view over a range of a RootList's backing array, possibly nested in another view.
internal class BackedSubList(
    var array: Array<Any?>,
    val offset: Int,
    var length: Int,
    val parent: BackedSubList?,
    val root: RootList<Any?>
) : AbstractMutableList<Any?>(), RandomAccess, Serializable {

    /**
     * Seeding from the root's count makes this view valid until a structural change happens that
     * does not pass through it.
     */
    init {
        modCount = root.getModCount()
    }

    override fun toArray(): Array<Any?> {
        checkModCount()
        // Copies only the visible slice: with offset 2 and length 3 it copies array[2..4].
        return array.copyOfRange(offset, offset + length)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toArray(typeArray: Array<T>): Array<T> {
        checkModCount()
        val inputSize: Int = typeArray.size
        // A too-small input is not filled; a new array of the same runtime type as typeArray is
        // returned.
        if (inputSize < length) {
            return Arrays.copyOfRange(
                array, offset, offset + length,
                typeArray.javaClass
            ) as Array<T>
        }
        (array as Array<T>).copyInto(
            destination = typeArray,
            destinationOffset = 0,
            startIndex = offset,
            endIndex = offset + length
        )
        // Following the List.toArray contract, only the slot right after the last element is
        // nulled, and later slots are left untouched.
        if (inputSize > length) {
            typeArray[length] = null as T
        }
        return typeArray
    }

    override fun toString(): String {
        checkModCount()
        return CollectionJoiner.subarrayToString(array, offset, length, this)
    }

    override fun equals(other: Any?): Boolean {
        checkModCount()
        // Equal to any List of the same size whose elements match in order, not just to another
        // view.
        return other === this || other is List<*> && other.size == length &&
            (0 until length).all { index: Int -> array[offset + index] == (other as List<Any>)[index] }
    }

    override fun hashCode(): Int {
        checkModCount()
        // Same formula as List.hashCode: for [1, 2] it gives 31 * (31 * 1 + 1) + 2 = 994, and null
        // elements count as 0.
        return (0 until length).fold(1) { result: Int, index: Int ->
            31 * result + array[offset + index].hashCode()
        }
    }

    override val size: Int
        get() {
            checkModCount()
            return length
        }

    override fun isEmpty(): Boolean {
        checkModCount()
        return length == 0
    }

    override fun get(index: Int): Any? {
        checkModCount()
        if (index !in 0 until length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return array[offset + index]
    }

    override fun set(index: Int, element: Any?): Any? {
        ensureMutable()
        checkModCount()
        if (index !in 0 until length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        val original: Any? = array[offset + index]
        array[offset + index] = element
        return original
    }

    override fun add(index: Int, element: Any?) {
        ensureMutable()
        checkModCount()
        // Unlike get, set and removeAt, insertion accepts index == length, which appends at the
        // end of the view.
        if (index !in 0..length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        insert(offset + index, element)
    }

    override fun add(element: Any?): Boolean {
        ensureMutable()
        checkModCount()
        // offset + length may lie in the middle of the root array, so elements after this view
        // shift right.
        insert(offset + length, element)
        return true
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        ensureMutable()
        checkModCount()
        val size: Int = elements.size
        // The size is read once so the same count adjusts the length at every level, and the
        // result is true only for a non-empty collection.
        insertAll(offset + length, elements, size)
        return size > 0
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        ensureMutable()
        checkModCount()
        if (index !in 0..length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        val size: Int = elements.size
        insertAll(offset + index, elements, size)
        return size > 0
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        // Bounds are relative to this view, and offsets accumulate: a view at offset 2 calling
        // subList(1, 3) yields offset 3, length 2. No modCount check is made here.
        Preconditions.checkRangeIndexes(fromIndex, toIndex, length)
        return BackedSubList(
            array = array,
            offset = offset + fromIndex,
            length = toIndex - fromIndex,
            parent = this,
            root = root
        )
    }

    override fun clear() {
        ensureMutable()
        checkModCount()
        // Removes the whole slice through the root, so every ancestor view also shrinks by length.
        removeRangeInternal(offset, length)
    }

    override fun remove(element: Any?): Boolean {
        ensureMutable()
        checkModCount()
        // Removes only the first occurrence, found by an index relative to this view.
        val index: Int = indexOf(element)
        if (index >= 0) {
            removeAt(index)
        }
        return index >= 0
    }

    override fun indexOf(element: Any?): Int {
        checkModCount()
        for (index in 0 until length) {
            if (array[offset + index] == element) {
                return index
            }
        }
        return -1
    }

    override fun lastIndexOf(element: Any?): Int {
        checkModCount()
        for (index in length - 1 downTo 0) {
            if (array[offset + index] == element) {
                return index
            }
        }
        return -1
    }

    override fun removeAt(index: Int): Any? {
        ensureMutable()
        checkModCount()
        if (index !in 0 until length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return removeInternal(offset + index)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        ensureMutable()
        checkModCount()
        // filterRange returns how many elements were removed, so any removal means the list
        // changed.
        return filterRange(offset, length, elements, retain = false) > 0
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        ensureMutable()
        checkModCount()
        return filterRange(offset, length, elements, retain = true) > 0
    }

    override fun iterator(): MutableIterator<Any?> = listIterator()

    override fun listIterator(): MutableListIterator<Any?> = listIterator(0)

    /**
     * iterator() and listIterator() both end here, so iteration also checks modCount first.
     */
    override fun listIterator(index: Int): MutableListIterator<Any?> {
        checkModCount()
        if (index !in 0..length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return SubListIterator(list = this, index = index)
    }

    fun checkModCount() {
        if (root.getModCount() != modCount) {
            throw ConcurrentModificationException()
        }
    }

    fun ensureMutable() {
        // Callers check this before checkModCount, so a view of an immutable root reports
        // UnsupportedOperationException even when stale.
        if (root.getImmutable()) {
            throw UnsupportedOperationException()
        }
    }

    /**
     * index is absolute in the array, not relative to this view. The call climbs to the root,
     * which does the insertion. Each level bumps modCount before recursing and grows length after.
     */
    fun insert(index: Int, element: Any?) {
        ++modCount
        if (parent != null) {
            parent.insert(index, element)
        } else {
            root.insert(index, element)
        }
        // Re-reading keeps this view pointed at whatever array the root holds after inserting.
        this.array = root.getArray()
        ++length
    }

    fun insertAll(index: Int, elements: Collection<Any?>, size: Int) {
        ++modCount
        if (parent != null) {
            parent.insertAll(index, elements, size)
        } else {
            root.insertAll(index, elements, size)
        }
        this.array = root.getArray()
        length += size
    }

    fun removeInternal(index: Int): Any? {
        ++modCount
        val original: Any? = if (parent != null) {
            parent.removeInternal(index)
        } else {
            root.removeInternal(index)
        }
        --length
        return original
    }

    /**
     * range is an absolute start index. The modCount bump is skipped for an empty range, so
     * clearing an empty view leaves the view valid, but the call still goes up the chain.
     */
    fun removeRangeInternal(range: Int, size: Int) {
        if (size > 0) {
            ++modCount
        }
        if (parent != null) {
            parent.removeRangeInternal(range, size)
        } else {
            root.removeRangeInternal(range, size)
        }
        length -= size
    }

    /**
     * The offset and length parameters shadow the properties, and only this.length below refers to
     * the view's own size.
     */
    fun filterRange(
        offset: Int,
        length: Int,
        collection: Collection<Any?>,
        retain: Boolean
    ): Int {
        val count: Int = if (parent != null) {
            parent.filterRange(offset = offset, length = length, collection=collection, retain=retain)
        } else {
            root.filterRange(offset=offset,length=length, collection=collection, retain=retain)
        }
        if (count > 0) {
            ++modCount
        }
        // Every level shrinks by the same removed count that the root reported.
        this.length -= count
        return count
    }
}
