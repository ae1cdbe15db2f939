package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.view.Popup

/**
 * Offers to resume a saved puzzle from the home tab's history row: it shows how far the save got,
 * and its button jumps back into the game through onJump.
 */
class HistoryJumpPopup(context: Context) : Popup(context) {
    var onJump: (() -> Unit)? = null

    fun showPopup(save: SaveHeader) {
        setLayout(R.layout.popup_history_jump)
        // completed is a fraction that toInt truncates: 0.456 shows "45%", not "46%".
        view.findViewById<TextView>(R.id.info).text = "${(save.completed * 100).toInt()}%"
        view.findViewById<View>(R.id.ok_btn).setOnClickListener {
            // The popup is dismissed before the jump callback runs.
            dismiss()
            onJump?.invoke()
        }
        view.findViewById<View>(R.id.cancel_btn).setOnClickListener { dismiss() }
        (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(this)
        show()
    }
}
