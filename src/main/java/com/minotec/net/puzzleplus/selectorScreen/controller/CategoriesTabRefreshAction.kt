/*
 * Runs the refresh that the activity's pending updateCat request asks for, then clears the
 * request, but only while the categories tab is showing. On any other tab it empties the shared
 * init popup list and closes the end drawer.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.CategoryRowViewHolder
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class CategoriesTabRefreshAction(private val selectorActivity: SelectorActivity) : () -> Unit {
	override fun invoke() {
		if (selectorActivity.findViewById<TabsPager>(R.id.tabs).currentTab == TabsPager.Tab.CATEGORIES) {

			// RECOMMENDATIONS also refreshes history, and fetches recommendations only when
			// AppData reports online. Null or unlisted values do nothing but are still cleared
			// below.
			when(selectorActivity.updateCat) {
				UpdateCat.RECOMMENDATIONS -> {
					selectorActivity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateHistory()
					if (AppData.instance.online) selectorActivity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateRecomms()
				}

				UpdateCat.HISTORY ->
					selectorActivity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateHistory()

				// Scans for "~first_row" item rows and redraws only the first BlitzItem found in
				// one; return@rows ends the whole scan there. Nothing redraws if that row's holder
				// isn't bound or isn't a CategoryRowViewHolder.
				UpdateCat.FIRST_PACKS_ROW -> run rows@{
					selectorActivity.findViewById<TabsPager>(R.id.tabs).categoriesTab.adapter?.rows?.forEachIndexed { packRowIndex, packRow ->
						if (packRow is CatsAdapter.ItemsRow && packRow.catId == "~first_row") {
							val packRowHolder = selectorActivity.findViewById<TabsPager>(R.id.tabs)
								.categoriesTab.adapter?.parentRecyclerView?.findViewHolderForAdapterPosition(
									packRowIndex
								)
							packRow.items.forEachIndexed { rowItemIndex, rowItem ->
								if (rowItem is CatsAdapter.BlitzItem) {
									(packRowHolder as? CategoryRowViewHolder)?.list?.adapter?.notifyItemChanged(rowItemIndex)
									return@rows
								}
							}
						}
					}
				}

				UpdateCat.ALL ->
					selectorActivity.findViewById<TabsPager>(R.id.tabs).categoriesTab.fetchData()

				else -> {}
			}

			// Cleared only on this branch, so a request made while another tab shows stays
			// pending.
			selectorActivity.updateCat = null

		} else {
			AppData.instance.initPopups.clear()
			selectorActivity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
		}
	}
}
