/*
 * Handles a bonus-unlock reply. On success, the pack is marked playable locally, the footer
 * switches to the selector both in the view and in the state, and the views refresh. Otherwise the
 * returned message is toasted.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.widget.Button
import android.widget.Toast
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter

internal class BonusUnlockCallback(
    private val bonusBtn: Button,
    private val pd: GetPacksResponse.PackData,
    private val view: PackPreviewView,
    private val state: PackPreviewView.State
) : (Boolean?, String?) -> Unit {
    override fun invoke(success: Boolean?, message: String?) {
        // The button is re-enabled on every outcome, undoing the disable done in
        // BonusUnlockAction.
        bonusBtn.toggleEnabled(true)

        // A null success counts as failure.
        if (success == true) {
            pd.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
            view.footer.switchFooter(PackPreviewFooter.FooterType.SELECTOR)
            state.footer(PackPreviewFooter.FooterType.SELECTOR)
            view.updateViews()
        } else {
            Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
