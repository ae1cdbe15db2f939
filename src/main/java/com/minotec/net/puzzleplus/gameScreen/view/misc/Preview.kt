/*
 * An image preview that can be dragged around by touch and is dismissed by a tap, fading out and
 * freeing its bitmap. The touch handler moves the view by each raw-coordinate step and counts the
 * gesture as a drag once it strays more than 5 px from where it started. A release without such a
 * drag calls dismiss. dismiss only acts while shown is true, which this class clears but never
 * sets, and reports completion through onDismiss after the fade.
 */
package com.minotec.net.puzzleplus.gameScreen.view.misc

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.ImageEnc

internal class Preview(context: Context, attr: AttributeSet): FrameLayout(context, attr), View.OnTouchListener {

    companion object {
        const val VISIBLE = 0
    }

    lateinit var image: ImageEnc
    var onReady: Runnable? = null
    var onDismiss: (() -> Unit)? = null
    var shown = false

    var downPoint: PointF? = null
    private val lastTouch = PointF()
    private var moved = false

    init {
        visibility = INVISIBLE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        image = findViewById(R.id.image)
        // Stretch Strategy
        image.scaleType = ImageView.ScaleType.FIT_XY

        // onReady only runs here if it was assigned before inflation finished; dismiss clears it.
        onReady?.run()

        setOnTouchListener(this)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
            lastTouch.x = motionEvent.rawX
            lastTouch.y = motionEvent.rawY

            // Only set when null, and ACTION_UP resets it, so each gesture measures from its first
            // touch.
            if (downPoint == null) {
                downPoint = PointF(lastTouch.x, lastTouch.y)
            }

            moved = false

            return true
        }

        else if (motionEvent.actionMasked == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates are used because x and y move the view itself, which would
            // shift view-relative coordinates along with it.
            val diff = PointF(motionEvent.rawX - lastTouch.x, motionEvent.rawY - lastTouch.y)

            x += diff.x
            y += diff.y

            lastTouch.x = motionEvent.rawX
            lastTouch.y = motionEvent.rawY

            val moveDiff = if (downPoint != null) PointF(motionEvent.rawX - downPoint!!.x, motionEvent.rawY - downPoint!!.y)
                        else PointF(0f, 0f)

            // Distance is measured from the gesture's start, not the last step, so many small
            // steps still add up. A point 3 px across and 4 px down gives length 5, which is not
            // yet a drag.
            if (moveDiff.length() > 5f) {
                moved = true
            }

            System.out.println("~preview moved")

            return true
        }

        else if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
            if (!moved) {
                dismiss()
            }

            moved = false

            downPoint = null

            return true
        }

        return false
    }

    fun dismiss() {
        if (!shown) {
            return
        }

        shown = false

        // Cancel loading image
        image.cancelLoad()

        onReady = null

        // Fades from opaque to transparent over 300 ms; the view is hidden and the bitmap recycled
        // only once the fade ends.
        val anim = AlphaAnimation(1f, 0f)
            anim.duration = 300
            anim.interpolator = DecelerateInterpolator()
            anim.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // Do nothing
                }
                override fun onAnimationEnd(animation: Animation) {
                    visibility = INVISIBLE

                    // Clean up image
                    if (image.drawable != null) {
                        (image.drawable as BitmapDrawable).bitmap?.recycle()
                        image.setImageBitmap(null)
                    }

                    // Notify listener
                    onDismiss?.invoke()
                }
                override fun onAnimationRepeat(animation: Animation) {
                    // Do nothing
                }
            })

        startAnimation(anim)
    }

}
