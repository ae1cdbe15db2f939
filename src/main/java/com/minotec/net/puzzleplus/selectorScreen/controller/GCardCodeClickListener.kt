package com.minotec.net.puzzleplus.selectorScreen.controller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.preloaderScreen.model.GCardWonPopup

/**
 * Copies the won gift card's code to the clipboard, as the pack overlay's card list does
 * (app/packs/CardCodeCopyListener.kt).
 */
class GCardCodeClickListener(private val activity: SelectorActivity, private val card: GCardWonPopup.GCard) : View.OnClickListener {
    override fun onClick(v: View?) {
        val service = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "card-code" is only the clip's description; the text that gets pasted is card.code.
        service.setPrimaryClip(ClipData.newPlainText("card-code", card.code))
        // The toast confirms the copy, because the clipboard gives no feedback of its own here.
        Toast.makeText(activity, R.string.codeCopied, Toast.LENGTH_SHORT).show()
    }
}
