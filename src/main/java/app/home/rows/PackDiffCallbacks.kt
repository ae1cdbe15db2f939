/*
 * Supplies the diff rule for pack list rows: two rows match, as items and in contents, when pack
 * and row type are equal, ignoring offset.
 */
package app.home.rows

import androidx.recyclerview.widget.DiffUtil

object PackDiffCallbacks {
    val ITEM_CALLBACK = object : DiffUtil.ItemCallback<PackListItem>() {
        override fun areItemsTheSame(a: PackListItem, b: PackListItem): Boolean {
            return a.pack == b.pack && a.type == b.type
        }

        override fun areContentsTheSame(a: PackListItem, b: PackListItem): Boolean {
            return a.pack == b.pack && a.type == b.type
        }
    }
}
