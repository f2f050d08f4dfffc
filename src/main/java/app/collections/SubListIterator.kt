/*
 * Moves a cursor that sits between elements of a BackedSubList. next and previous record lastIndex
 * so that remove and set know which element to touch, and add and remove reset it, so neither can
 * repeat without a new move.
 */
package app.collections

// Walks a BackedSubList; every read and change goes through the list, so its checks apply.
internal class SubListIterator(
    private val list: BackedSubList,
    private var index: Int
) : MutableListIterator<Any?> {

    // Index of the element last returned by next or previous, -1 after add or remove.
    private var lastIndex: Int = -1

    override fun hasNext(): Boolean = index < list.length

    override fun hasPrevious(): Boolean = index > 0

    override fun nextIndex(): Int = index

    override fun previousIndex(): Int = index - 1

    override fun next(): Any? {
        if (index >= list.length) {
            throw NoSuchElementException()
        }
        lastIndex = index++
        return list[lastIndex]
    }

    override fun previous(): Any? {
        if (index <= 0) {
            throw NoSuchElementException()
        }
        lastIndex = --index
        return list[lastIndex]
    }

    override fun add(element: Any?) {
        // Inserts before the cursor and steps past it, so the following next returns the element
        // that was already there.
        list.add(index++, element)
        lastIndex = -1
    }

    override fun remove() {
        check(lastIndex != -1)
        list.removeAt(lastIndex)
        // Later elements shift left after removeAt, so the cursor moves back after next and stays
        // put after previous.
        index = lastIndex
        lastIndex = -1
    }

    override fun set(element: Any?) {
        check(lastIndex != -1)
        list[lastIndex] = element
    }
}
