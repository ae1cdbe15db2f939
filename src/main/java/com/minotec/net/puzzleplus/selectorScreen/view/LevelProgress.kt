/*
 * Draws a horizontal bar as a rounded track with a rounded fill whose width is fillFraction of the
 * view's width. setProgress adjusts the requested value and then either animates fillFraction
 * toward it over 300 ms or sets it at once. Every change calls invalidate, so onDraw repaints with
 * the new width.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.minotec.net.puzzleplus.R

class LevelProgress(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * This is the animation's start value, so the first animated setProgress grows or shrinks from
     * half full.
     */
    private var fillFraction = 0.5f // starting fill is 50%

    /**
     * Pixels per dp on this display.
     */
    private val dpPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        1f,
        context.resources.displayMetrics
    )

    private val trackColor = ContextCompat.getColor(context, R.color.progressTrack)
    private val fillColor = ContextCompat.getColor(context, R.color.buttonNormalText)

    private val paint = Paint()
    private val rect = RectF()

    init {
        // FrameLayout, like other ViewGroups, skips onDraw unless this flag is cleared.
        setWillNotDraw(false)

    }


   fun setProgress(target: Float, animate: Boolean) {
       // zero and very small values are shown as a thin sliver, negative values as an empty bar
       var valid_target = dpPx / (36 * dpPx)

       if (target != 0f && !(target > 0f && target < valid_target))
           valid_target = target

       // A negative request, such as the -1 DiffSelector sends when there is no save, ends at 0.
       val targetFill = if (valid_target < 0f) 0f else valid_target

        if (animate) {

            val animator: ValueAnimator = ValueAnimator.ofFloat(fillFraction, targetFill)
            animator.duration = 300
            animator.interpolator = DecelerateInterpolator()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Stores the final animated value again once the animator finishes, so
                    // fillFraction ends on the target.
                    fillFraction = ((animation as ValueAnimator).animatedValue) as Float
                    invalidate()
                }
            })
            animator.addUpdateListener {
                fillFraction = it.animatedValue as Float
                invalidate()
            }
            animator.start()
        }
        else {
            fillFraction = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // draw track
        paint.color = trackColor
        rect.left = 0f
        rect.top = 0f
        rect.bottom = height.toFloat()
        rect.right = width.toFloat()

        // Corner radii are in pixels, not dp.
        canvas.drawRoundRect(rect, 4f, 4f, paint)

        // draw fill
        paint.color = fillColor
        rect.left = 0f
        rect.top = 0f
        rect.bottom = height.toFloat()
        // The fill reuses rect and paint and overwrites the track's settings; it is drawn second,
        // so it paints over the track.
        rect.right = width.toFloat() * fillFraction

        canvas.drawRoundRect(rect, 4f, 4f, paint)
    }


}
