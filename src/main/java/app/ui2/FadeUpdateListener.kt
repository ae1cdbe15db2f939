/*
 * Converts each animated Float into an alpha of one minus that value for both DialogView layers,
 * so 0.25 gives 0.75.
 */
package app.ui2

import android.animation.ValueAnimator

class FadeUpdateListener(val owner: DialogView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator:ValueAnimator) {
        val scale = animator.animatedValue as Float
        val alpha = 1.0f - scale
        owner.setBackgroundAlpha(alpha)
        owner.setContentAlpha(alpha)
    }
}
