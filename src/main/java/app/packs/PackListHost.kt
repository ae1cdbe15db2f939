/*
 * Shows a bitmap behind a key-hole overlay for pan and pinch-zoom cropping. One Matrix maps bitmap
 * pixels to view pixels: onTouch edits it, clampTranslation keeps the bitmap covering the hole and
 * hands the matrix to the ImageView, and getCropData maps the hole's corners back through the
 * inverse as fractions of the bitmap. The scale field tracks the matrix zoom within the minScale
 * and maxScale set in init.
 */
package app.packs

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.blitz.PickerClickListener
import app.callbacks.ToggleClickListener
import app.selector.ClickDispatcher
import app.selector.ViewClickDispatcher
import app.ui2.DialogView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.KeyHoleOverlay

class PackListHost(context: Context, var bitmap: android.graphics.Bitmap, val cont_width: Int, val cont_height: Int) : DialogView(context), View.OnTouchListener {
    var onCrop: ((android.graphics.RectF) -> Unit)? = null
    var onRotate: (() -> Unit)? = null

    // local variables (during update)
    var lastTouch: android.graphics.PointF? = null
    /**
     * Finger spread at the previous pinch step; the new spread divided by it gives the zoom ratio.
     */
    var lastDistance: Float? = null

    // pinch-focus in bitmap-coordinates
    var pinchFocus: android.graphics.PointF? = null

    val imageView: ImageView?
    @JvmField
    val overlay: KeyHoleOverlay?

    @JvmField
    var matrix: Matrix = Matrix()

    /**
     * Kept equal to the matrix's scale entries; clampTranslation sizes the bitmap from it, so both
     * must change together.
     */
    var scale: Float = 0.0f
    var minScale: Float = 0.0f
    var maxScale: Float = 1.0f

    init {
        setBgLayout(R.layout.cropping_container)
        setLayout(R.layout.overlay_crop)

        setContainerSize(cont_width, cont_height)
        val x = getView()
        val imageView = x.findViewById<ImageView>(R.id.image)
        val cropOverlayView = x.findViewById<KeyHoleOverlay>(R.id.cropOverlay)
        val keyHoleSize = cropOverlayView.computeKeySize(cont_height)

        imageView?.setImageBitmap(bitmap)

        this.imageView = imageView

        this.overlay = cropOverlayView

        // configure default and limiting scales
        this.scale = cont_height / bitmap.height.toFloat()
        // The larger ratio is the least zoom at which the scaled bitmap still covers the key hole
        // in both directions.
        this.minScale = Math.max(keyHoleSize.x / bitmap.width, keyHoleSize.y / bitmap.height)
        if (scale < minScale) {
            scale = minScale
        }
        this.maxScale = scale * 3.0f

        imageView?.requestLayout()

        val cropX: View? = x.findViewById(R.id.cropX)
        if (cropX != null) cropX.setOnClickListener(PickerClickListener(6, this))
        val okButton: View? = x.findViewById(R.id.okButton)
        if (okButton != null) okButton.setOnClickListener(ViewClickDispatcher(6, this))
        setOnClickListener(EmptyClickListener())

        cropOverlayView.setOnTouchListener(this)

        // A View keeps only its latest click listener, so okButton ends up with this
        // ClickDispatcher rather than the one set above.
        val f = x.findViewById<View?>(R.id.okButton)
        if (f != null) f.setOnClickListener(ClickDispatcher(5, this))

        val rotate = x.findViewById<View?>(R.id.operateButton)
        if (rotate != null) {
            rotate.setOnClickListener(ToggleClickListener(6, this))
        }
    }

    /**
     * Scales about the origin, then centres: a 1000x1000 container and a 500x400 bitmap at scale 2
     * get translation (0, 100). Applied to the image view unclamped.
     */
    override fun resetMatrix() {
        this.matrix = android.graphics.Matrix()
        this.matrix.postScale(scale, scale)
        // center on screen
        val translationX = cont_width / 2.0f - bitmap.width * scale / 2.0f
        val translationY = cont_height / 2.0f - bitmap.height * scale / 2.0f
        this.matrix.postTranslate(translationX, translationY)

        if (this.imageView != null) {
            this.imageView.imageMatrix = this.matrix
        }
    }

    /**
     * Returns the centred key hole in fractions of the bitmap, or null with no image view or
     * overlay. Its corners are mapped into bitmap pixels and divided by the bitmap size: corners
     * at x 250 and 750 on a 1000-wide bitmap give left 0.25, right 0.75.
     */
    fun getCropData(): android.graphics.RectF? {
        if (this.imageView == null) return null
        val cropOverlaySize = this.overlay?.computeKeySize(cont_height)
        if (cropOverlaySize == null) return null

        val overlayLeft = android.graphics.PointF((cont_width / 2).toFloat() - cropOverlaySize.x / 2.0f, cont_height / 2 - cropOverlaySize.y / 2.0f)
        val overlayRight = android.graphics.PointF((cont_width / 2).toFloat() + cropOverlaySize.x / 2.0f, (cont_height / 2).toFloat() + cropOverlaySize.y / 2.0f)

        // transforms view-coordinates to bitmap-coordinates
        val overlayLeftBitmapF = this.toImagePoint(overlayLeft)
        val overlayRightBitmapF = this.toImagePoint(overlayRight)

        val relativeLeft = overlayLeftBitmapF.x / bitmap.width
        val relativeTop = overlayLeftBitmapF.y / bitmap.height

        val relativeWidth = (overlayRightBitmapF.x - overlayLeftBitmapF.x) / bitmap.width
        val relativeHeight = (overlayRightBitmapF.y - overlayLeftBitmapF.y) / bitmap.height

        return android.graphics.RectF(relativeLeft, relativeTop, relativeLeft + relativeWidth, relativeTop + relativeHeight)
    }

    companion object {
        /**
         * Mean of all pointer positions, e.g. (100,200) and (300,400) give (200,300).
         */
        fun centerOf(e: MotionEvent): android.graphics.PointF {
            var x = 0.0f
            var y = 0.0f
            for (i in 0 until e.pointerCount) {
                x += e.getX(i)
                y += e.getY(i)
            }
            return android.graphics.PointF(x / e.pointerCount, y / e.pointerCount)
        }

        /**
         * Distance between exactly two pointers, e.g. (0,0) and (30,40) give 50; other counts give
         * 0.
         */
        fun pinchDistance(e: MotionEvent): Float {
            if (e.pointerCount == 2) {
                val l = MotionEvent.PointerCoords()
                e.getPointerCoords(0, l)

                val r = MotionEvent.PointerCoords()
                e.getPointerCoords(1, r)
                val dx = r.x - l.x
                val dy = r.y - l.y
                return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            } else {
                return 0.0f
            }
        }
    }

    /**
     * Consumes every non-null event so the overlay keeps receiving the rest of the gesture;
     * lastTouch, lastDistance and pinchFocus carry state between events.
     */
    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        if (e == null) return false
        // Every finger that goes down restarts panning from pointer 0's position.
        if (e.actionMasked == MotionEvent.ACTION_DOWN || e.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            this.lastTouch = android.graphics.PointF(e.x, e.y)
            // The second finger anchors a pinch: the spread is stored and the midpoint kept in
            // bitmap pixels, so that image point can stay under the fingers while zooming.
            if (e.pointerCount == 2) {
                // pinch start
                this.lastDistance = pinchDistance(e)
                this.pinchFocus = this.toImagePoint(centerOf(e))
                // swith to pinch-gesture (no move)
                this.lastTouch = null
            }
            run {
                val text = "touch:down(" + this.pointerInOverlayBounds(e) + ")," + e.pointerCount
                System.out.println(text)
            }
        } else if (e.actionMasked == MotionEvent.ACTION_CANCEL) {
            run {
                val text = "touch:cancel"
                System.out.println(text)
            }
        } else if (e.actionMasked == MotionEvent.ACTION_POINTER_UP || e.actionMasked == MotionEvent.ACTION_UP) {
            run {
                val text = "touch:up(" + e.pointerCount + ")"
                System.out.println(text)
            }
            // pointerCount still includes the lifted finger, so 1 means the gesture has ended and
            // its state is cleared.
            if (e.pointerCount == 1) {
                // last finger lifted: reset gesture state
                this.lastDistance = null
                this.pinchFocus = null

                this.lastTouch = null

                this.clampTranslation()
            } else if (e.pointerCount == 2) {
                run {
                    val text = "touch:gesture switch"
                    System.out.println(text)
                }
                // The remaining finger is the other of indices 0 and 1; panning resumes from its
                // position, so the image does not jump.
                val removedIndex = e.actionIndex
                val idx = if (removedIndex == 0) 1 else 0

                // continue moving with the remaining finger
                this.lastTouch = android.graphics.PointF(e.getX(idx), e.getY(idx))
            }
        } else if (e.actionMasked == MotionEvent.ACTION_MOVE) {
            run {
                val text = "touch:move(" + e.pointerCount + ")"
                System.out.println(text)
            }
            val lastTouch = this.lastTouch
            val lastDistance = this.lastDistance
            // Pans by the finger's travel since the previous event, then clamps.
            if (e.pointerCount == 1 && lastTouch != null) {
                val touch = android.graphics.PointF(e.x, e.y)

                val delta = android.graphics.PointF(touch.x - lastTouch.x, touch.y - lastTouch.y)
                // move content
                if (this.imageView != null) {
                    this.matrix.postTranslate(delta.x, delta.y)

                    this.clampTranslation()
                }

                this.lastTouch = touch
            } else if (e.pointerCount == 2) {
                val distance = pinchDistance(e)
                val focus = this.pinchFocus
                if (focus != null) {
                    // transform focal-point to current view-port
                    val focusViewCoords = this.toViewPoint(focus)

                    // New spread over old scales the zoom, e.g. 100 to 120 takes scale 1 to 1.2,
                    // then it is held within minScale and maxScale.
                    if (lastDistance != null) {
                        this.scale *= distance / lastDistance.toFloat()
                        this.lastDistance = distance
                        if (this.scale < this.minScale) this.scale = this.minScale
                        if (this.scale > this.maxScale) this.scale = this.maxScale
                    }
                    run { System.out.println("scale:" + this.scale + "," + this.minScale + "," + this.maxScale) }

                    // patch scale-value
                    val scaleF = scale
                    val testValues = FloatArray(9)
                    this.matrix.getValues(testValues)
                    testValues[Matrix.MSCALE_Y] = scaleF
                    testValues[Matrix.MSCALE_X] = testValues[Matrix.MSCALE_Y]
                    this.matrix.setValues(testValues)

                    // calc new position of focus
                    val reverseFocusViewCoords = this.toViewPoint(focus)
                    // update difference (this keeps the focus at its position on the screen)
                    val tx = focusViewCoords.x - reverseFocusViewCoords.x
                    val ty = focusViewCoords.y - reverseFocusViewCoords.y
                    this.matrix.postTranslate(tx, ty)

                    val center = centerOf(e)

                    // move focus if delta was provided
                    val lt = this.lastTouch
                    if (lt != null) {
                        val dx = center.x - lt.x
                        val dy = center.y - lt.y
                        this.matrix.postTranslate(dx, dy)
                    }
                    this.lastTouch = center
                }
                // This call also assigns the matrix to the image view, making pan and zoom
                // visible.
                this.clampTranslation()
            }
        }
        return true
    }

    /**
     * Tests pointer 0 against the key hole centred in the view's measured size; false without an
     * overlay.
     */
    fun pointerInOverlayBounds(event: MotionEvent): Boolean {
        val keyHoleOverlay = this.overlay
        val viewWidth = getView().measuredWidth
        val viewHeight = getView().measuredHeight

        if (keyHoleOverlay != null) {
            val s = keyHoleOverlay.computeKeySize(viewHeight)
            return event.x >= (viewWidth - s.x) / 2.0f && event.y >= (viewHeight - s.y) / 2.0f && event.x <= (s.x + viewWidth) / 2.0f && event.y <= (viewHeight + s.y) / 2.0f
        } else {
            return false
        }
    }

    /**
     * Inverts a copy, so the live matrix is untouched; with no image view both coordinates are
     * NaN.
     */
    fun toImagePoint(point: android.graphics.PointF): android.graphics.PointF {
        if (this.imageView != null) {
            // apply inverse-transform
            val inverseMatrix = android.graphics.Matrix(this.matrix)
            inverseMatrix.invert(inverseMatrix)

            // transform position to local bitmap-coordinates
            val points = floatArrayOf(point.x, point.y)
            inverseMatrix.mapPoints(points)

            return android.graphics.PointF(points[0], points[1])
        } else {
            return android.graphics.PointF(Float.NaN, Float.NaN)
        }
    }

    /**
     * Bitmap pixels to view pixels through the live matrix; NaN with no image view.
     */
    fun toViewPoint(focus: android.graphics.PointF): android.graphics.PointF {
        if (this.imageView != null) {
            // transform local bitmap-coordinates to view-coordinates
            val points = floatArrayOf(focus.x, focus.y)
            this.matrix.mapPoints(points)

            return android.graphics.PointF(points[0], points[1])
        } else {
            return android.graphics.PointF(Float.NaN, Float.NaN)
        }
    }

    /**
     * Moves the bitmap so no edge sits inside the key hole, each axis separately, sizing the
     * bitmap from scale and centring the hole in the view's measured size. E.g. width 1000 and a
     * 600-wide hole spanning 200 to 800: a left edge at 250 shifts left 50, and a 1200-wide bitmap
     * at -500, ending at 700, shifts right 100.
     */
    fun clampTranslation() {
        val keyHoleOverlay = this.overlay ?: return

        if (this.imageView == null) return


        val viewWidth = getView().measuredWidth
        val viewHeight = getView().measuredHeight

        val overlaySize = keyHoleOverlay.computeKeySize(viewHeight)
        // scaled size of bitmap
        val bitmapSize = android.graphics.PointF(bitmap.width * scale, bitmap.height * scale)

        // current translation of the bitmap in the viewport
        var fx = this.matrix.let { val m = FloatArray(9); it.getValues(m); m }[Matrix.MTRANS_X]
        var fy = this.matrix.let { val m = FloatArray(9); it.getValues(m); m }[Matrix.MTRANS_Y]

        // top-left corner scrolled too much?  (no black)
        if (fx > (viewWidth - overlaySize.x) / 2.0f) {
            this.matrix.postTranslate(-(fx - (viewWidth - overlaySize.x) / 2.0f), 0.0f)
        }
        // bottom-right corner out of sight (no black)
        if (fx + bitmapSize.x < (viewWidth + overlaySize.x) / 2.0f) {
            this.matrix.postTranslate((viewWidth + overlaySize.x) / 2.0f - (fx + bitmapSize.x), 0.0f)
        }

        // top-left corner scrolled too much?  (no black)
        if (fy > (viewHeight - overlaySize.y) / 2.0f) {
            this.matrix.postTranslate(0.0f, -(fy - (viewHeight - overlaySize.y) / 2.0f))
        }
        // bottom-right corner out of sight (no black)
        if (fy + bitmapSize.y < (viewHeight + overlaySize.y) / 2.0f) {
            this.matrix.postTranslate(0.0f, (viewHeight + overlaySize.y) / 2.0f - (fy + bitmapSize.y))
        }

        this.imageView.imageMatrix = this.matrix
    }
}
