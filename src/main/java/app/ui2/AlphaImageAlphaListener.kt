/*
 * Applies each animated value to the AlphaImage drawable as its Int alpha, skipping frames when no
 * drawable is set.
 */
package app.ui2

import android.animation.ValueAnimator
import com.minotec.net.puzzleplus.view.AlphaImage

class AlphaImageAlphaListener(val image: AlphaImage) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator:ValueAnimator) {
        if (image.drawable != null)
            image.drawable.setAlpha(animator.animatedValue as Int)
    }
}
