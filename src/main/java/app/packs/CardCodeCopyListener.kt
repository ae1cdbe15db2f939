/*
 * Copies the tapped row's gift card code to the system clipboard under the label card-code and
 * confirms with a short toast.
 */
package app.packs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.minotec.net.puzzleplus.R

class CardCodeCopyListener(val dialog: PackOverlayView, val context: Context) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // position indexes giftCards directly; !! throws on a null list, and the dialog registers
        // this listener only when cards exist.
        val code = dialog.giftCards!!.get(position).card_code
        val service = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("card-code", code)
        service.setPrimaryClip(clip)

        // show toast-msg
        Toast.makeText(context, R.string.codeCopied, Toast.LENGTH_SHORT).show()
    }

}
