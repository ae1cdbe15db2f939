/*
 * Cross-fades two views as a ValueAnimator runs: the first view fades out while the second fades
 * in, their alphas summing to one.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.animation.ValueAnimator
import android.view.View

class CrossfadeUpdateListener(private val view: View, private val v: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        view.alpha = 1 - progress
        v.alpha = progress
    }
}
