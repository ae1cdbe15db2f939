/*
 * Removes the shown pack from favourites. Unauthenticated users are sent to onAuth; otherwise the
 * remove button is disabled and the model's removeFromFavs call runs with a FavToggleCallback that
 * holds both buttons.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import android.widget.Button
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.managers.AuthManager

internal class PackPreviewUnfavListener(private val packView: PackPreviewView,
                                        private val state: PackPreviewView.State,
                                        private val delFav: Button,
                                        private val addFav: Button): View.OnClickListener {

    override fun onClick(v: View) {
        // Auth is checked before pack data here, so an unauthenticated tap triggers onAuth even
        // when no pack is loaded.
        if (AuthManager.authType == AuthManager.AUTH_NONE) {packView.onAuth?.invoke()
            return
        }
        val packData = state.packData ?: return
        // The remove button stays disabled while the request is pending, so repeated taps send
        // nothing.
        delFav.toggleEnabled(false)
        packView.model.removeFromFavs(FavToggleCallback(delFav, packData, addFav, packView), packData.id)
    }

}
