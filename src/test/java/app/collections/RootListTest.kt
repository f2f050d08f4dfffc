/*
 * Checks RootList's subList views. Changes made through nested views and their iterators land in
 * the root. A structural change made through one view, even an empty addAll, makes its sibling
 * views throw ConcurrentModificationException. After makeImmutable, reads through views still work
 * but every write is refused.
 */
package app.collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class RootListTest {
    /**
     * Builds a fresh root holding the given numbers in order.
     */
    private fun rootOf(vararg items: Int): RootList<Int> = RootList<Int>().apply { addAll(items.toList()) }

    @Test
    fun nestedViewsWriteThroughToRoot() {
        val root = rootOf(0, 1, 2, 3, 4, 5, 6, 7)
        val view = root.subList(1, 7)
        val nested = view.subList(1, 4)
        // nested is view[1, 4) of view root[1, 7), that is root positions 2 to 4.
        assertEquals("[2, 3, 4]", nested.toString())
        nested.add(9)
        nested.removeAt(0)
        nested.removeAll(listOf(3))
        // add(9) appends after 4, removeAt(0) drops 2 and removeAll drops 3, so nested is [4, 9]
        // and the root shrinks around it.
        assertEquals(listOf(0, 1, 4, 9, 5, 6, 7), root)
        assertEquals("[1, 4, 9, 5, 6]", view.toString())
        val it = nested.listIterator()
        it.next()
        it.set(8)
        it.add(7)
        it.next()
        it.remove()
        // set turns 4 into 8, add puts 7 after it, and next then remove drops 9, leaving nested
        // [8, 7].
        assertEquals(listOf(1, 8, 7, 5, 6), view)
        view.retainAll(listOf(8, 6))
        // retainAll keeps only 8 and 6 inside the view and leaves root positions 0 and 3 (values 0
        // and 7) alone.
        assertEquals(listOf(0, 8, 6, 7), root)
        view.clear()
        assertEquals(listOf(0, 7), root)
        assertThrows(IllegalArgumentException::class.java) { root.subList(2, 1) }
        // After the clear, the root has two elements, so an end index of 3 is out of range.
        assertThrows(IndexOutOfBoundsException::class.java) { root.subList(0, 3) }
        val self = RootList<Any?>().apply { add(1) }.subList(0, 1)
        self.add(self)
        // A view holding itself prints a marker instead of recursing forever.
        assertEquals("[1, (this Collection)]", self.toString())
    }

    @Test
    fun changeBesideViewMakesItThrow() {
        val root = rootOf(1, 2, 3, 4)
        val left = root.subList(0, 2)
        val right = root.subList(2, 4)
        // Changes that change nothing leave every view in step.
        right.subList(1, 1).clear()
        right.removeAll(listOf(9))
        assertEquals(listOf(1, 2), left)
        // An empty addAll still counts as a change.
        right.addAll(emptyList())
        assertEquals(listOf(3, 4), right)
        assertThrows(ConcurrentModificationException::class.java) { left.size }
        // A change made directly on the root invalidates views created before it, so right fails
        // too.
        root.add(5)
        assertThrows(ConcurrentModificationException::class.java) { right[0] }
    }

    @Test
    fun readOnlyRootRejectsViewChanges() {
        val root = rootOf(1, 2, 3)
        val nested = root.subList(0, 3).subList(1, 3)
        // The lock is applied after the views exist, and it still reaches views two levels down.
        root.makeImmutable()
        assertEquals(listOf(2, 3), nested)
        val changes = listOf<() -> Unit>(
            { nested.add(4) }, { nested[0] = 4 }, { nested.clear() },
            { nested.retainAll(listOf(2)) }, { root.removeAt(0) }
        )
        for (change in changes) {
            assertThrows(UnsupportedOperationException::class.java) { change() }
        }
        // None of the refused changes took effect, including the direct removeAt on the root.
        assertEquals(listOf(1, 2, 3), root)
    }
}
