/*
 * Feeds a ValueAnimator's float value into a progress view or a dialog, chosen by kind, so one
 * listener class serves both animations.
 */
package app.callbacks2

import android.animation.ValueAnimator
import android.widget.FrameLayout
import app.ui2.DialogView
import com.minotec.net.puzzleplus.selectorScreen.view.LevelProgress

class LevelAnimationListener(val target: FrameLayout, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        when (kind) {
            DEFAULT_VALUE -> {
                // Kind must match the target's real type, or this cast throws ClassCastException
                // on the first animation frame.
                val lp = target as LevelProgress
                lp.fillFraction = va.animatedValue as Float
                lp.invalidate()
            }
            else -> {
                val x = target as DialogView
                val f = va.animatedValue as Float
                x.applyBackgroundProgress(f)
                x.applyContentProgress(f)
            }
        }
    }
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
