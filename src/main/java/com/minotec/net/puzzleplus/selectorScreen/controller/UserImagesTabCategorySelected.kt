/*
 * Handles category ids from the user images tab. History flags recommendations for update, while
 * my images redraws a single tile in the categories tab. To find that tile it scans the adapter's
 * rows for the first-row items row, locates the my-images tab item in it and notifies only that
 * item's position in the row's inner adapter.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.adapter.CategoryRowViewHolder
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class UserImagesTabCategorySelected(private val activity: SelectorActivity) : (String) -> Unit {
    override fun invoke(catId: String) {
        when (catId) {
            "~history" -> {
                activity.updateCat = UpdateCat.RECOMMENDATIONS
            }
            "~my_images" -> {
                // If the categories tab has no adapter yet, nothing is refreshed.
                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.adapter?.let {
                    for (i in it.rows.indices) {
                        val row = it.rows[i]
                        // refresh the "~my_images" tab item in the first row
                        if (row is CatsAdapter.ItemsRow && row.catId == "~first_row") {
                            // Null when row i is not laid out on screen; the item is still found,
                            // but no redraw is sent.
                            val holder = it.parentRecyclerView?.findViewHolderForAdapterPosition(i)
                            for ((j, item) in row.items.withIndex()) {
                                if (item is CatsAdapter.TabItem && item.tabId == "~my_images") {
                                    if (holder is CategoryRowViewHolder) {
                                        holder.list?.adapter?.notifyItemChanged(j)
                                    }
                                    // Leaves invoke at the first match, so later rows and any
                                    // duplicate items are never visited.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
