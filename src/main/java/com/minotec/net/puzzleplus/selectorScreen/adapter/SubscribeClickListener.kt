/*
 * Handles a subscribe click: it shows the root view's progress indicator if present, disables the
 * root view through toggleEnabled, then runs the popup's onSubscribe callback if set.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.view.View
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.view.toggleEnabled

class SubscribeClickListener(private val rootView: View, private val popup: SubsriptionPopup): View.OnClickListener {
    override fun onClick(v: View?) {
        rootView.findViewById<View?>(R.id.progress)?.visibility = View.VISIBLE

        rootView.toggleEnabled(false)

        popup.onSubscribe?.invoke()
    }

}
