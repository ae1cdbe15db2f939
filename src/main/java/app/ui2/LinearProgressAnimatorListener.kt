/*
 * When the progress animation ends or is cancelled, sets the foreground width to progress times
 * the background's measured width and requests layout. The bar therefore lands on its target
 * whatever frame the animation stopped at; 0.4 of a 500px background gives 200px.
 */
package app.ui2

import android.animation.Animator
import com.minotec.net.puzzleplus.view.LinearProgress

class LinearProgressAnimatorListener(val progress: LinearProgress) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }
    override fun onAnimationEnd(animation: Animator) {
        progress.fg.layoutParams.width = (progress.progress * progress.bg.measuredWidth).toInt()
        progress.fg.requestLayout()
    }
    override fun onAnimationCancel(animation: Animator) {
        progress.fg.layoutParams.width = (progress.progress * progress.bg.measuredWidth).toInt()
        progress.fg.requestLayout()
    }
    override fun onAnimationStart(animation: Animator) {

    }
}
