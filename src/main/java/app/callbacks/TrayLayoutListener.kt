/*
 * Runs once after the play area is laid out. It gives the renderer the frame's size as the game
 * field, then, if the tray's piece scale changed since it was last applied, resizes the menu
 * button, the top layout, the drawer root and, for active premium users, the retry button to match
 * the tray column width. It also shows the scale as text. scaleRef is shared with the caller and
 * holds the last scale applied, so it must be kept between registrations.
 */
package app.callbacks

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.managers.PremiumManager
import kotlin.jvm.internal.Ref
import app.ui.GameScreenLandscapeBinding
import app.ui.GameScreenTabletBinding
import app.ui.GameScreenBinding

class TrayLayoutListener(val scaleRef: Ref.FloatRef, val frame: FrameLayout,
                val activity: GameActivity, val tray: Tray)
    :View.OnLayoutChangeListener{
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The listener removes itself first, so each registration handles exactly one layout pass.
        view!!.removeOnLayoutChangeListener(this)
        val gameBounds = Rect(0, 0, frame.width, frame.height)
        activity.gameView?.renderer?.setGameFieldRect(gameBounds)

        // Resizing is skipped when the scale already matches the last one applied.
        if(tray.PIECE_SCALE_FACTOR != scaleRef.element) {
            val res = activity.getResources()
            val scale = res.displayMetrics.density
            // Width in dp is converted to pixels with the screen density; for example COLS_PAD 8,
            // DEFAULT_PIECE_SIZE 60, factor 1.5 and density 2 give (16 + 90) * 2 = 212 pixels.
            val buttonSize = ((tray.COLS_PAD*2 + tray.DEFAULT_PIECE_SIZE* tray.PIECE_SCALE_FACTOR)*scale)
                .toInt()

            activity.binding.menuButton.layoutParams.width = buttonSize
            activity.binding.topLayout.layoutParams.width = buttonSize
            // Each of the three layout bindings has its own drawerRoot; any other binding type
            // throws.
            val drawerLayout = when(val layoutHolder = activity.binding.layoutHolder){
                is GameScreenTabletBinding -> {
                    layoutHolder.drawerRoot
                }
                is GameScreenBinding -> {
                    layoutHolder.drawerRoot
                }
                is GameScreenLandscapeBinding -> {
                    layoutHolder.drawerRoot
                }
                else -> throw Exception("incorrect layout")
            }
            drawerLayout.layoutParams.width = buttonSize

            // A scale of exactly 1.0 shows as "x1"; any other value uses Float.toString, so 1.5
            // shows as "x1.5".
            val scaleText: String = if(tray.PIECE_SCALE_FACTOR == 1.0f)
                "1"
            else
                tray.PIECE_SCALE_FACTOR.toString()
            activity.binding.topLayout.findViewById<TextView>(R.id.trayScaleText).text =  "x$scaleText"

            activity.binding.menuButton.requestLayout()

            val premData = PremiumManager.getPremiumData2()

            // The retry button is resized only when premium data exists and is active.
            if(premData != null) {
                if (premData.active) {
                    activity.binding.retryButton.layoutParams.width = buttonSize
                }
            }
            scaleRef.element = tray.PIECE_SCALE_FACTOR
        }
    }
}
