/*
 * Draws a horizontal progress bar from two child views, bg and fg, which are found after
 * inflation. Assigning progress stores the new value and animates from the old one over 100 ms on
 * a decelerating curve. Each frame goes to LinearProgressUpdateListener and the animation's
 * lifecycle events go to LinearProgressAnimatorListener.
 */
package com.minotec.net.puzzleplus.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.minotec.net.puzzleplus.R
import app.ui2.LinearProgressAnimatorListener
import app.ui2.LinearProgressUpdateListener

class LinearProgress : FrameLayout {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    lateinit var bg: View
    lateinit var fg: View


    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        bg = findViewById(R.id.linear_progress_bg)
        fg = findViewById(R.id.linear_progress_fg)
        // The foreground starts with zero width, so the bar is empty until progress is first set.
        fg.layoutParams.width = 0
    }

    /**
     * Animates the progress meter from its previous value to the new one.
     */
    var progress: Float = 0.toFloat()
        set(progress) {
            // The old value is read before field is written because it is the animation's start
            // point; e.g. going from 0.2 to 0.5 animates 0.2 to 0.5.
            val progressOld = this.progress

            field = progress
            // Before inflation the value is stored but not animated.
            if (::bg.isInitialized) {
                val anim = ValueAnimator.ofFloat(progressOld, progress)
                anim.duration = 100
                anim.interpolator = DecelerateInterpolator()
                anim.addListener(LinearProgressAnimatorListener(this))
                anim.addUpdateListener(LinearProgressUpdateListener(this))
                anim.start()

            }
        }
}
