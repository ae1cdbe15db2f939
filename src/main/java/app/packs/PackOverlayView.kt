/*
 * Builds a dialog listing the gift cards from the stored blitz data, with a tap-to-copy handler on
 * the rows.
 */
package app.packs

import android.content.Context
import android.widget.ListView
import app.settings.AppSettings
import app.ui2.DialogView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

class PackOverlayView(context: Context) : DialogView(context) {
    val giftCards: List<GetBlitzResponse.GiftCard>?

    init {
        giftCards = AppSettings.instance.blitzData?.giftCards

        val layout = R.layout.overlay_packpreview

        val adapter = GiftCardAdapter(context, giftCards ?: emptyList())

        setLayout(layout)

        val watches = getView().findViewById<ListView>(R.id.giftCards)
        // CardCodeCopyListener dereferences giftCards with !!, so it is attached only when the
        // list exists; without data the adapter shows just its stub row.
        if (giftCards != null) {
            watches.setOnItemClickListener(CardCodeCopyListener(this, context))
        }
        watches.adapter = adapter
    }

}
