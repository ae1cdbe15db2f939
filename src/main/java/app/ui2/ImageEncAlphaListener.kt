/*
 * Applies each animated value as the ImageEnc drawable's alpha; the animator must produce Int
 * values and a drawable must be set.
 */
package app.ui2

import android.animation.ValueAnimator
import com.minotec.net.puzzleplus.view.ImageEnc

class ImageEncAlphaListener(val image: ImageEnc) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator:ValueAnimator) {
        image.drawable.setAlpha(animator.animatedValue as Int)
    }
}
