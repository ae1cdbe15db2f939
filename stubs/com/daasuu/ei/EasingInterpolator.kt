// Stand-in for the easing-interpolator library (com.daasuu.ei), which no registry here serves.
// Only what AnimationManager calls: EasingInterpolator(19), its BOUNCY curve.
package com.daasuu.ei

import android.view.animation.Interpolator

/** Ease 19 bounces out: it falls to 1 and bounces back three times with shrinking height. */
class EasingInterpolator(private val ease: Int) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        // Other eases stay linear here, unlike the library's curves.
        if (ease != BOUNCE_OUT) return input
        var t = input
        return when {
            t < 1 / 2.75f -> 7.5625f * t * t
            t < 2 / 2.75f -> { t -= 1.5f / 2.75f; 7.5625f * t * t + 0.75f }
            t < 2.5 / 2.75f -> { t -= 2.25f / 2.75f; 7.5625f * t * t + 0.9375f }
            else -> { t -= 2.625f / 2.75f; 7.5625f * t * t + 0.984375f }
        }
    }

    private companion object {
        const val BOUNCE_OUT = 19
    }
}
