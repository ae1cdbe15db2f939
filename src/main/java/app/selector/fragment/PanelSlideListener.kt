package app.selector.fragment

import android.animation.ValueAnimator
import android.widget.FrameLayout

/** Moves the panel from the given offset back to 0 as the animated value goes from 0 to 1 */
class PanelSlideListener(
    private val panel: FrameLayout,
    private val distance: Float
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Value 0 places the panel at distance, 1 at 0; values outside 0..1 overshoot the same line.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Throws if the animator is not a float animator.
        val progress = animation.animatedValue as Float
        panel.y = distance * (1f - progress)
    }
}
