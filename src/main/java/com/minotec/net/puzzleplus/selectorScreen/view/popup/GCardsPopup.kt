/*
 * Shows the shared app data's gift cards in a popup list, and copies a card's code to the
 * clipboard with a toast when its row is tapped.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ListView
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.view.Popup

class GCardsPopup( context: Context ): Popup(context) {

    /**
     * Read once when the popup is built; it is null if there is no blitz data or that data has no
     * gift cards.
     */
    val cards: List<GetBlitzResponse.GiftCard>? = AppData.instance.blitzData?.giftCards
    init{
        // Null cards fall back to an empty list, so the list view shows no rows.
        val adapter = GCardsAdapter(context, cards ?: listOf())

        setLayout(R.layout.popup_gcard_list)

        val list = view.findViewById<ListView>(R.id.list)

        if (cards != null) {
            // Tapping a card copies its code to the clipboard
            list.setOnItemClickListener { _, view, position, _ ->
                val card_code = cards[position].card_code
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument is only the clip's label; the copied text is the card code.
                val clip = ClipData.newPlainText("card-code", card_code)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context,R.string.gcard_copied,Toast.LENGTH_SHORT).show()
            }
        }

        list.adapter = adapter
    }
}
