/*
 * Passes the tag at the clicked item's id in the owner's curTags to onTagSelected; returns false
 * without an item or tag list.
 */
package app.packs

import android.view.MenuItem
import android.widget.PopupMenu

class TagMenuItemListener(val owner: DialogHelper) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(i: MenuItem?): Boolean {
        if (i == null) return false
        val curTags = owner.curTags ?: return false

        owner.onTagSelected?.invoke(curTags[i.itemId])

        return true
    }
}
