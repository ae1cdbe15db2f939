/*
 * Routes a chosen tab entry by its id: the four reserved "~" ids open their own tabs, and any
 * other id opens the packs tab for that entry with null and 0.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter

class TabDataSelectionAction(private val selectorActivity: SelectorActivity) : (CatsAdapter.TabData) -> Unit {
	override fun invoke(it: CatsAdapter.TabData) {
		when(it.id) {
			"~history" -> selectorActivity.openHistoryTab()
			"~recommend" -> selectorActivity.openRecommsTab()
			"~blitz" -> selectorActivity.openBlitzTab()
			"~my_images" -> selectorActivity.openUserImagesTab()
			else -> selectorActivity.openPacksTab(it, null, 0)
		}
	}
}
