/*
 * Routes a click by classId: 0 passes the clicked view to the activity's onClickLambda, and any
 * other id opens a fixed web page through an ACTION_VIEW intent.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.content.Intent
import android.net.Uri
import android.view.View

internal class SelectorActivityClickListener(private val activity: SelectorActivity, private val classId: Int) : View.OnClickListener {
    override fun onClick(v: View?)
    {
        when (classId) {
            0 -> activity.onClickLambda(v)
            else -> {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                                               Uri.parse("https://www.amazon.com/gc/redeem")))
            }
        }
    }
}
