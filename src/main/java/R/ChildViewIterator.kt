/*
 * Walks a ViewGroup's direct children by index, reading childCount on every check; remove deletes
 * the last returned child and steps the index back so that no child is skipped.
 */
package R

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(val group: ViewGroup) : MutableIterator<View> {
    var index = 0

    override fun hasNext(): Boolean {
        return index < group.childCount
    }

    override fun next(): View {
        return group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove(){
        group.removeViewAt(--index)
    }

}
