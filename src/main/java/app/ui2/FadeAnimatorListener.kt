/*
 * Handles the start and end of a DialogView fade. Start makes the background and content fully
 * opaque. End and cancel both make them transparent and detach the view from its parent.
 */
package app.ui2

import android.animation.Animator
import android.view.ViewGroup

class FadeAnimatorListener(val owner: DialogView, val hideOnEnd: kotlin.Boolean) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }
    override fun onAnimationStart(animation: Animator) {
        owner.setBackgroundAlpha(1.0f)
        owner.setContentAlpha(1.0f)
    }
    override fun onAnimationEnd(animation: Animator) {
        owner.setBackgroundAlpha(0.0f)
        owner.setContentAlpha(0.0f)
        // The parent is cast to ViewGroup for removal; a null parent means the view is already
        // detached, so removal is skipped.
        val parent = owner.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(owner)
        }
        // The callback runs on a normal end only when requested; a cancel always runs it
        if (hideOnEnd) {
            owner.onDismiss?.invoke()
        }
    }
    override fun onAnimationCancel(animation: Animator) {
        owner.setBackgroundAlpha(0.0f)
        owner.setContentAlpha(0.0f)
        val parent = owner.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(owner)
        }
        owner.onDismiss?.invoke()
    }
}
