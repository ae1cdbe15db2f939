/*
 * Cross-fades two views by giving one the animation's progress as alpha and the other its
 * complement.
 */
package app.selector

import android.animation.ValueAnimator
import android.view.View

class FadeCrossListener(val fadeOutView: View, val fadeInView: View) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Needs a float animator such as ValueAnimator.ofFloat(0f, 1f); at 0.3 the views get alpha
        // 0.7 and 0.3.
        val progress = animation.animatedValue as Float
        fadeOutView.alpha = 1 - progress
        fadeInView.alpha = progress
    }

}
