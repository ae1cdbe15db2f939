/*
 * Iterates by position through the subclass's elementAt and removeAt, tracking a cursor and a size
 * that shrinks on each removal.
 */
package app.collections

internal abstract class IndexedIterator<T>(private var size: Int) : MutableIterator<T> {
    private var index = 0
    private var canRemove = false

    override fun hasNext(): Boolean = index < size

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val value = elementAt(index)
        index++
        canRemove = true
        return value
    }

    override fun remove() {
        check(canRemove) { "Call next() before removing an element." }
        // Step back to the removed element's slot, so the element shifted into it is returned
        // next.
        index--
        removeAt(index)
        size--
        canRemove = false
    }

    abstract fun elementAt(index: Int): T
    abstract fun removeAt(index: Int)
}
