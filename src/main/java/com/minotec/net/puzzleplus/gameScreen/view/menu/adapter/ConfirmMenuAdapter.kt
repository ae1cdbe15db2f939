/*
 * Supplies a two-row list for a confirm prompt, with the confirm text in row 0 and the refuse text
 * in row 1. Each row reuses the recycled view or inflates a new one, then centres its text view
 * and sets its label.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView

import com.minotec.net.puzzleplus.R

class ConfirmMenuAdapter(context: Context, val confText : String, val refuseText : String) : BaseAdapter() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Any? {
        // Rows carry no data object, so callers go by position or id.
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, oldView: View?, parent: ViewGroup?): View? {
        var view = oldView
        if (view == null) {
            view = inflater.inflate(R.layout.item_game_restart_menu, parent, false)
        }

        view?.let {
            it.setPadding(0,0,0,0)
            // Makes the text wrap its own width and fill the height, centred within its parent.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.CENTER

            it.findViewById<TextView>(R.id.text)?.apply {
                layoutParams = params
            }

            // Only positions 0 and 1 exist (getCount is 2), so any other value would leave the
            // text as it was.
            when (position) {
                0 -> it.findViewById<TextView>(R.id.text).text = confText
                1 -> it.findViewById<TextView>(R.id.text).text = refuseText
            }
        }

        return view
    }

    override fun isEnabled(position: Int): Boolean {
        // True for both rows, so each can be chosen.
        return position < 2
    }
}
