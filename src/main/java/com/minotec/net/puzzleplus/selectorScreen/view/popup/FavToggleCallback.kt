/*
 * Handles a favourite-toggle reply. On success, the pack is marked buyable, the unfav button is
 * hidden, the fav button is shown and the icons go to the view's onUnfav listener. On failure, the
 * message is toasted.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

internal class FavToggleCallback(
    private val unfavBtn: Button,
    private val pd: GetPacksResponse.PackData,
    private val favBtn: Button,
    private val view: PackPreviewView
) : (Boolean?, List<String>?, String?) -> Unit {
    override fun invoke(success: Boolean?, icons: List<String>?, message: String?) {
        // The button is re-enabled before the result is checked, so it works again after a failure
        // too.
        unfavBtn.toggleEnabled(true)

        if (success == true) {
            pd.status = GetPacksResponse.PackData.STATUS_BUYABLE
            unfavBtn.visibility = View.GONE
            favBtn.visibility = View.VISIBLE
            // A null icon list is passed on as empty. Nothing is called when onUnfav is unset.
            view.onUnfav?.invoke(icons ?: emptyList())
        } else {
            Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
