/*
 * Routes a click to one of two actions chosen by the mode given at construction. Mode 0 treats the
 * data as a game-over action page, and every other mode copies a win card's code to the clipboard.
 */
package app.blitz

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import app.data.NewWinCardsEvent
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity

class ActionClickListener(val target: KeyEvent.Callback, val data: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            // The casts throw ClassCastException if the target or data passed with this mode has
            // the wrong type.
            0 -> {
                val data = data as GameOverPopup.ActionPage
                (target as View).setEnabled(false)
                data.listener?.onAction()
            }
            else -> {
                // Any mode other than 0 lands here, so the target must be a SelectorActivity and
                // the data a WinCard.
                val activity = target as SelectorActivity
                val item = data as NewWinCardsEvent.WinCard
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("card-code", item.code)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(activity, R.string.alert_copy_done, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
