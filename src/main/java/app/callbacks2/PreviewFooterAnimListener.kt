/*
 * Slides the frame up as the animated value goes from 0 to 1: at 0 its y is the footer's measured
 * height, and at 1 it is 0.
 */
package app.callbacks2

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter

class PreviewFooterAnimListener(val frame: FrameLayout, val footer: PackPreviewFooter) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        frame.y = ((1.0f - (va.animatedValue as Float)) * footer.measuredHeight)
    }
}
