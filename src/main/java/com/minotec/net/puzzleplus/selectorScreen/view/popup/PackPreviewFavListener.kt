/*
 * Adds the shown pack to favourites. With no pack data it does nothing, and unauthenticated users
 * are sent to the onAuth hook. Otherwise the add button is disabled and the model's addToFavs call
 * runs with an UnfavToggleCallback that holds both buttons.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import android.widget.Button
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.managers.AuthManager

internal class PackPreviewFavListener(private val state: PackPreviewView.State,
                                                  private val packView: PackPreviewView,
                                                  private val addFav: Button,
                                                  private val delFav: Button): View.OnClickListener {

    override fun onClick(v: View) {
        // Pack data is checked before auth here, so with no pack loaded even an unauthenticated
        // tap does nothing.
        val packData = state.packData ?: return
        if (AuthManager.authType == AuthManager.AUTH_NONE) {packView.onAuth?.invoke()
            return
        }
        // Disabling the button first means repeated taps send no more requests while this one is
        // pending.
        addFav.toggleEnabled(false)
        packView.model.addToFavs(packData.id, UnfavToggleCallback(addFav, packData, delFav, packView))
    }

}
