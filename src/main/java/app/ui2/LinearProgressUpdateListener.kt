/*
 * On each frame, sizes the foreground to the animated Float fraction of the background's measured
 * width, requests layout and prints the fraction; 0.5 over 300px gives 150px.
 */
package app.ui2

import android.animation.ValueAnimator
import com.minotec.net.puzzleplus.view.LinearProgress

class LinearProgressUpdateListener(val progress: LinearProgress) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator:ValueAnimator) {
        val scale = animator.animatedValue as Float
        val newParams = progress.fg.layoutParams
        newParams.width = (progress.bg.measuredWidth * scale).toInt()
        progress.fg.requestLayout()
        println("scale:${scale}")
    }
}
