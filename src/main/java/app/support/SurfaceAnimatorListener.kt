/*
 * Sends an animator's end and cancel events to the GLSurfaceView's render thread through
 * queueEvent, so onEnd runs on that thread and not on the animator's thread.
 */
package app.support

import android.animation.Animator
import android.opengl.GLSurfaceView
import app.callbacks.UiActionTask

class SurfaceAnimatorListener(
    private val surface: GLSurfaceView,
    private val onEnd: (Boolean) -> Unit,
) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        surface.queueEvent(UiCompleteTask(0, onEnd))
    }

    override fun onAnimationCancel(animation: Animator) {
        // Android calls onAnimationEnd after onAnimationCancel, so a cancelled animation queues
        // both tasks.
        surface.queueEvent(UiActionTask(3, onEnd))
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
