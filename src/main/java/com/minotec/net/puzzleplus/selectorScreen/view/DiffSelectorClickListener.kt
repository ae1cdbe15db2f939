package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Intent
import android.net.Uri
import android.view.View
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsAdapter

/**
 * The redeem button of a gift card row in the gift card list: opens the redeem page.
 */
class DiffSelectorClickListener(private val adapter: GCardsAdapter, private val position: Int) : View.OnClickListener {
    /**
     * Every row opens the same redeem page in whichever app handles the view intent.
     */
    override fun onClick(v: View) {
        v.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gc/redeem")))
    }
}
