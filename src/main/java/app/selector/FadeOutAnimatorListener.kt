/*
 * Listens to a fade animation and hides hiddenView when it ends. On cancel, it also resets
 * resetView to full opacity.
 */
package app.selector

import android.animation.Animator
import android.view.View

class FadeOutAnimatorListener(val hiddenView: View, val resetView: View): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        hiddenView.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
        // A cancelled fade could leave the view half transparent.
        resetView.alpha = 1f
        hiddenView.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
