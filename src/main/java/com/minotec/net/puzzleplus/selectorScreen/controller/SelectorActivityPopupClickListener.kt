/*
 * Handles a click according to classId, which the secondary constructors set. Id 0 dismisses a
 * Popup and then asks the SelectorActivity to try its initial popup. Id 1 shows the view's
 * progress indicator, disables the view and calls the SubsriptionPopup's onSubscribe callback if
 * one is set.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.view.Popup

internal class SelectorActivityPopupClickListener(private val first: Any, private val second: Any, private val classId: Int) : View.OnClickListener {
    override fun onClick(v: View?)
    {
        when (classId) {
            0 -> {
                val that = first as Popup
                val popper = second as SelectorActivity
                that.dismiss()
                popper.tryShowInitPopup()
            }
            else -> {
                val that = first as View
                val popupc = second as SubsriptionPopup
                that.findViewById<View?>(R.id.progress)?.visibility = View.VISIBLE
                // Disabling the view before onSubscribe is called stops further clicks from
                // starting a second subscription.
                that.toggleEnabled(false)
                popupc.onSubscribe?.invoke()
            }
        }
    }

    constructor(that: Popup, popper: SelectorActivity) : this(that, popper, 0)
    constructor(that: View, popupc: SubsriptionPopup) : this(that, popupc, 1)
}
