/*
 * Forwards each animation frame's value to the GLSurfaceView's render thread, where onUpdate runs
 * with the value captured at that frame.
 */
package app.support

import android.animation.ValueAnimator
import android.opengl.GLSurfaceView
import app.callbacks.UiValueTask

class SurfaceAnimatorUpdateListener(
    private val surface: GLSurfaceView,
    private val onUpdate: (Float) -> Unit,
) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The cast expects a Float animator, as from ValueAnimator.ofFloat; any other value type
        // throws.
        surface.queueEvent(UiValueTask(onUpdate, animator.animatedValue as Float, 1))
    }
}
