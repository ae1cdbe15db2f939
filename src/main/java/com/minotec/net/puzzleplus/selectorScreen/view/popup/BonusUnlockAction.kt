package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.widget.Button
import com.google.android.gms.dynamite.zzp
import com.minotec.net.puzzleplus.R

internal class BonusUnlockAction(
    private val state: PackPreviewView.State,
    private val view: PackPreviewView
) : () -> Unit {
    /**
     * Does nothing when no pack is loaded; otherwise the bonus button stays disabled until the
     * callback runs.
     */
    override fun invoke() {
        state.packData?.let { pd ->
            val bonusBtn = view.footer.findViewById<Button>(R.id.bonus_btn)
            zzp.toggleEnabled(bonusBtn, false)
            view.model.unlockForBonus(
                pd.id,
                BonusUnlockCallback(bonusBtn, pd, view, state)
            )
        }
    }
}
