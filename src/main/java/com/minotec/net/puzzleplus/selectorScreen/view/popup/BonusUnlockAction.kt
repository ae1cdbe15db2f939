/*
 * Starts a bonus unlock of the previewed pack by calling the model with a BonusUnlockCallback.
 * Nothing happens when the state holds no pack data.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.widget.Button
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.R

internal class BonusUnlockAction(
    private val state: PackPreviewView.State,
    private val view: PackPreviewView
) : () -> Unit {
    override fun invoke() {
        state.packData?.let { pd ->
            val bonusBtn = view.footer.findViewById<Button>(R.id.bonus_btn)
            // This stays disabled until BonusUnlockCallback turns it back on, so repeat taps do
            // nothing during the request.
            bonusBtn.toggleEnabled(false)
            view.model.unlockForBonus(
                BonusUnlockCallback(bonusBtn, pd, view, state),
                pd.id
            )
        }
    }
}
