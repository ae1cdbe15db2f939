/*
 * Runs a 0-to-1 ValueAnimator on the main looper and forwards each value and the end result to a
 * GLSurfaceView's render thread through queueEvent. startAnimation builds the animator, picks an
 * easing curve and attaches listeners. It then posts the start to a main-thread handler and
 * returns an Animation whose cancel posts to that same handler, so the animator is touched only on
 * the main thread. onTick receives the animated fraction, and onFinish receives true after a
 * normal end or false after a cancel.
 */
package com.minotec.net.puzzleplus.managers

import android.animation.Animator
import android.animation.ValueAnimator
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import com.daasuu.ei.EasingInterpolator

object AnimationManager {

    class Animation(val animator: ValueAnimator, val handler: Handler, s: String?) {

        fun cancel() {
            handler.post { animator.cancel() }
        }
    }

    enum class AnimType {
        LINEAR,
        BOUNCY
    }

    fun startAnimation(
        surface: GLSurfaceView,
        dur: Long,
        onTick: (Float) -> Unit,
        onFinish: (Boolean) -> Unit,
        s: String? = null,
        animator: AnimType = AnimType.LINEAR
    ): Animation {
        val handler = Handler(Looper.getMainLooper())


        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = dur

        valueAnimator.interpolator = when (animator) {
            // LINEAR uses a decelerating curve, not a constant rate; BOUNCY passes 19 to
            // EasingInterpolator as it stands.
            AnimType.LINEAR -> DecelerateInterpolator()
            AnimType.BOUNCY -> EasingInterpolator(19)
        }

        valueAnimator.addListener(object : Animator.AnimatorListener {
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                cancelled = false
            }

            // ValueAnimator also calls onAnimationEnd after onAnimationCancel, so the flag keeps a
            // cancelled run from reporting true after its false.
            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                surface.queueEvent {
                    onFinish.invoke(true)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                surface.queueEvent {
                    onFinish.invoke(false)
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        val animation = Animation(valueAnimator, handler, s)

        valueAnimator.addUpdateListener {
            // The value is read on the main thread before queuing, so the render thread gets this
            // frame's fraction rather than a later one.
            val f = it.animatedValue as Float
            surface.queueEvent {
                onTick.invoke(f)
            }

        }
        // Posting the start makes the animator begin on the main looper even when startAnimation
        // is called from the GL thread.
        handler.post {
            valueAnimator.start()
        }

        return animation
    }
}
