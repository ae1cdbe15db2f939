/*
 * One click listener serves two popups and picks its action from a private kind code. The public
 * constructor that was used sets this code: 1 for the daily-pack popup and 2 for the remove popup.
 * The three arguments are stored as Any and cast back in onClick, so each branch relies on its
 * constructor having passed the matching types in that order.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment

import android.view.View

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.AskToRemoveCallback
import com.minotec.net.puzzleplus.selectorScreen.model.PacksModel
import com.minotec.net.puzzleplus.view.Popup
import com.minotec.net.puzzleplus.view.fragment.PopupFragment

class PopupClickListener private constructor(private val classId: Int, private val arg0: Any, private val arg1: Any, private val arg2: Any): View.OnClickListener {
    /**
     * Kind 1 opens the packs tab on the "~all" category at the given pack's id, then dismisses the
     * popup fragment.
     */
    constructor(that:SelectorActivity, packData: DailyPackResponse.DailyPack, fragment: PopupFragment) : this(1, that, packData, fragment)
    /**
     * onClick reads hostCatId back as the id of the puzzle to remove.
     */
    constructor(that:Popup, fragment: PacksFragment, hostCatId:String) : this(2, that, fragment, hostCatId)

    override fun onClick(view:View) { when(classId) { 1 -> {
        val that = arg0 as SelectorActivity
        val packData = arg1 as DailyPackResponse.DailyPack
        val fragment = arg2 as PopupFragment
        that.openPacksTab(CatsAdapter.TabData("~all", that.resources.getString(R.string.cat_all)), packData.id, 0)
        fragment.dismiss()
    } else -> {
            val that = arg0 as Popup
            val fragment = arg1 as PacksFragment
            val puzzleId = arg2 as String
            // While removal runs, progress shows and both buttons are disabled and dimmed to block
            // repeat taps.
            that.view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
            that.view.findViewById<View>(R.id.ok_btn).also {
                it.isEnabled = false
                it.findViewById<View>(R.id.ok_btn_tf).alpha = 0.5f
            }
            that.view.findViewById<View>(R.id.cancel_btn).also {
                it.isEnabled = false
                it.alpha = 0.5f
            }

            val isOnline = AppData.instance.online
            // A refresh happens only when online and the category is not "~downloaded": online
            // with "~all" gives true, and offline always gives false.
            val refreshData = isOnline && (fragment.catId != "~downloaded")
            val model:PacksModel = fragment.model
            model.remove(refreshData, puzzleId, AskToRemoveCallback(that, fragment, puzzleId))
        }}
    }
}
