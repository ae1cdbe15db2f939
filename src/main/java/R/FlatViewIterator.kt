/*
 * Keeps a stack of partly used child iterators. When next returns a non-empty ViewGroup, it pushes
 * the current iterator and steps into that group's children. Otherwise it pops back until an
 * ancestor iterator still has items, so hasNext only needs to ask current.
 */
package R

import android.view.View

// Walks a view tree depth-first, descending into every ViewGroup child.
@Suppress("UNCHECKED_CAST")
class FlatViewIterator<T>(s: ChildViewIterator) : Iterator<T> {
    val pending = mutableListOf<Iterator<T>>()
    var current: Iterator<T> = s as Iterator<T>

    override fun hasNext(): Boolean {
        return current.hasNext()
    }

    override fun next(): T {
        val childView = current.next()
        val iter = ViewGroupMapper(childView as View?) as Iterator<T>?

        if (iter != null && iter.hasNext()) {
            pending.add(current)
            current = iter
        }
        else {
            while (!current.hasNext() && !pending.isEmpty()) {
                current = pending.last()
                pending.removeLast()
            }
        }

        return childView
    }

}
