/*
 * Maps a view to a ChildViewIterator over its children, or to null when the view is null or not a
 * ViewGroup.
 */
package R

import android.view.View
import android.view.ViewGroup

object ViewGroupMapper : (View?) -> Iterator<View>? {
    override fun invoke(from: View?): Iterator<View>? {
        val viewGroup: ViewGroup? = if (from is ViewGroup) from else null
        return viewGroup?.let {  ChildViewIterator(it) }
    }
}
