/*
 * Handles a toggle reply. On success, the pack is marked playable, the fav button is hidden, the
 * unfav button is shown and the icons go to the view's onFav listener. On failure, the message is
 * toasted.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

internal class UnfavToggleCallback(
    private val favBtn: Button,
    private val pd: GetPacksResponse.PackData,
    private val unfavBtn: Button,
    private val view: PackPreviewView
) : (Boolean?, List<String>?, String?) -> Unit {
    override fun invoke(success: Boolean?, icons: List<String>?, message: String?) {
        // The button is re-enabled on both outcomes, before the result is checked.
        favBtn.toggleEnabled(true)
        if (success == true) {
            pd.status = GetPacksResponse.PackData.STATUS_PLAYABLE
            favBtn.visibility = View.GONE
            unfavBtn.visibility = View.VISIBLE
            // A null icon list becomes an empty list. Nothing is called when onFav is unset.
            view.onFav?.invoke(icons ?: emptyList())
        } else {
            Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
