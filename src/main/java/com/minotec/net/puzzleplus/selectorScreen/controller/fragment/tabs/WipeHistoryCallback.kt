/*
 * Runs after the history wipe: it notifies the host, reloads the list from page 0 and switches
 * back to the idle buttons. It then dismisses the wipe popup, whose dismiss handler clears
 * wipePopup.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.minotec.net.puzzleplus.R

internal class WipeHistoryCallback(
    private val fragment: HistoryFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onSaveDelete?.invoke()
        fragment.reload()
        fragment.view?.findViewById<ConstraintLayout?>(R.id.edit_btns)?.visibility = View.INVISIBLE
        fragment.view?.findViewById<ConstraintLayout?>(R.id.idle_btns)?.visibility = View.VISIBLE
        fragment.wipePopup?.dismiss()
    }
}
