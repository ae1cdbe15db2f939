/*
 * Shows a bitmap behind a keyhole overlay, lets the user drag and pinch-zoom it, and reports the
 * part under the overlay's window as a crop rectangle in bitmap fractions. The init block loads
 * the layouts, picks the start, minimum and maximum scale from the window size and wires the
 * buttons, and onStartLayout builds imgMatrix to center the scaled bitmap. Touch events on the
 * overlay change imgMatrix by translating and rescaling it, and satisfyConstraints then pushes the
 * image back so it covers the window. getCropData maps the window corners back through imgMatrix
 * into bitmap pixels, so the matrix, curScale and the gesture fields are state shared by all these
 * steps.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.KeyHoleOverlay
import com.minotec.net.puzzleplus.view.Popup

import kotlin.math.max
import kotlin.math.sqrt

/**
 * cont_width and cont_height are the popup content size used for centering and cropping; a null
 * context throws at the context!! call.
 */
class UserImageEditor(context: Context?, var bmp: Bitmap, val cont_width: Int, val cont_height: Int) : Popup(context!!),
    View.OnTouchListener {
    override fun onStartLayout()
    {
        // Scale is applied before translate so the offset is in screen pixels, e.g. a 1000x500
        // bitmap at scale 1.2 in an 800x600 container becomes 1200x600 and is moved by (-200, 0).
        imgMatrix = Matrix()

        imgMatrix.postScale(curScale, curScale)
        imgMatrix.postTranslate(cont_width/2.0f - bmp.width * curScale / 2, cont_height/2.0f - bmp.height * curScale / 2)
        image?.imageMatrix = imgMatrix
    }

    //======================================================== Handling Touch Input
    var lastPinchDist: Float? = null
    var focusLocal: PointF? = null
    var lastDragPos : PointF? = null
    /**
     * Returns the mean position of every pointer in the event, used as the pinch center.
     */
    fun getFocus(e : MotionEvent) : PointF
    {
        var sum_x = 0.0f
        var sum_y = 0.0f
        for(i in 0 until e.pointerCount)
        {
            sum_x += e.getX(i)
            sum_y += e.getY(i)
        }
        return PointF(sum_x/e.pointerCount, sum_y/e.pointerCount)
    }

    fun pinchDist(e: MotionEvent): Float
    {
        // Only an exact two-finger event gives a distance; any other count yields 0.
        if(e.pointerCount!=2) return 0.0f
        var firstPoint = MotionEvent.PointerCoords()
        e.getPointerCoords(0, firstPoint)
        var secondPoint = MotionEvent.PointerCoords()
        e.getPointerCoords(1, secondPoint)
        val d_x = secondPoint.x - firstPoint.x
        val d_y = secondPoint.y - firstPoint.y
        return sqrt(d_x * d_x + d_y * d_y)
    }

    fun globalToLocal(global : PointF) : PointF
    {
        if(image==null) return PointF(Float.NaN, Float.NaN)
        // A copy is inverted so imgMatrix itself keeps mapping bitmap pixels to screen.
        var invert = Matrix(imgMatrix)
        invert.invert(invert)

        var point = floatArrayOf(global.x, global.y)
        invert.mapPoints(point)
        return PointF(point[0], point[1])
    }

    fun localToGlobal(local : PointF) : PointF
    {
        if(image==null) return PointF(Float.NaN, Float.NaN)
        var point = floatArrayOf(local.x, local.y)
        imgMatrix.mapPoints(point)
        return PointF(point[0], point[1])
    }

    /**
     * Keeps the scaled bitmap covering the overlay window by sliding it horizontally and
     * vertically, never rescaling it. With a width of 800 and window.x of 400, the left edge must
     * be at or left of 200 and the right edge at or right of 600, so an x of 250 is moved by -50.
     */
    fun satisfyConstraints()
    {
        var overlay = overlay;
        if(overlay == null) return;
        var iv = image;
        if(iv == null) return;

        val cont_width = getView().measuredWidth
        val cont_height = getView().measuredHeight
        val window = overlay.windowSize(cont_height)
        val target_size = PointF(bmp.width * curScale, bmp.height * curScale)

        //X
        var x = FloatArray(9).also { imgMatrix.getValues(it) }[2]
        // Index 2 and 5 of the matrix values are the x and y translation.
        var y = FloatArray(9).also { imgMatrix.getValues(it) }[5]
        if(x > (cont_width-window.x)/2)
        {
            val d = x - (cont_width-window.x)/2
            imgMatrix.postTranslate(-d, 0.0f)
        }
        // Because curScale is clamped to at least minScale, the scaled width is never smaller than
        // window.x, so this and the previous check cannot both apply.
        if(x + bmp.width*curScale < (cont_width+window.x)/2)
        {
            val d = (cont_width+window.x)/2.0f - (x + bmp.width*curScale)
            imgMatrix.postTranslate(d, 0.0f)
        }

        //Y
        if(y > (cont_height-window.y)/2)
        {
            val d = y - (cont_height-window.y)/2
            imgMatrix.postTranslate(0.0f, -d)
        }
        if(y + bmp.height*curScale < (cont_height+window.y)/2)
        {
            val d = (cont_height+window.y)/2.0f - (y + bmp.height*curScale)
            imgMatrix.postTranslate(0.0f, d)
        }
        iv.imageMatrix = imgMatrix;
    }

    /**
     * Returns true for every non-null event so the overlay keeps receiving the whole gesture. One
     * finger drags via lastDragPos; a second finger switches to pinch mode, which zooms around a
     * fixed bitmap point.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if(event == null) return false;

        if( event.actionMasked == MotionEvent.ACTION_DOWN ||
            event.actionMasked == MotionEvent.ACTION_POINTER_DOWN)
        {//press
            val down_pos = PointF(event.x, event.y)
            lastDragPos = down_pos

            // The pinch focus is stored in bitmap coordinates so it can be pinned to the same
            // screen spot while the scale changes; clearing lastDragPos makes the first pinch move
            // zoom without panning.
            if(event.pointerCount==2)
            {
                lastPinchDist = pinchDist(event)
                focusLocal = globalToLocal(getFocus(event))
                lastDragPos = null
            }

            // whether the press landed inside the overlay's window
            val frame_width = getView().measuredWidth
            val frame_height = getView().measuredHeight
            val window = overlay.windowSize(frame_height)
            val inside = down_pos.x >= (frame_width - window.x)/2 &&
                    down_pos.y >= (frame_height - window.y)/2 &&
                    down_pos.x <= (frame_width + window.x)/2 &&
                    down_pos.y <= (frame_height + window.y)/2
            // The inside flag is only logged and does not affect the gesture.
            System.out.println("touch:down(${inside}),${event.pointerCount}")
        }
        else if( event.actionMasked == MotionEvent.ACTION_MOVE)
        {//move
            System.out.println("touch:move(${event.pointerCount})")

            val ldp = lastDragPos;
            // Dragging moves the image by the finger's movement since the last event, then clamps.
            if(event.pointerCount==1 && ldp!=null)
            {
                val cur = PointF(event.x, event.y)
                val delta = PointF(cur.x - ldp.x, cur.y - ldp.y)
                var iv = image
                if(iv!=null)
                {
                    imgMatrix.postTranslate(delta.x, delta.y)
                    satisfyConstraints()
                }
                lastDragPos = cur
            }
            else if(event.pointerCount==2)
            {
                pinchDist(event)
                var focusLocal_ = focusLocal
                if(focusLocal_!=null)
                {
                    val before_zoom = localToGlobal(focusLocal_)

                    val last_nonnull = lastPinchDist;
                    if(last_nonnull!=null)
                    {
                        // Scale follows the ratio of finger distances, e.g. 200 to 250 pixels
                        // multiplies it by 1.25, then it is clamped to the min/max range.
                        curScale *= pinchDist(event)/last_nonnull
                        lastPinchDist = pinchDist(event)
                        if(curScale< minScale) curScale = minScale
                        if(curScale > maxScale) curScale = maxScale
                    }
                    System.out.println("scale:$curScale,$minScale,$maxScale")
                    // The scale entries are overwritten in place, leaving the translation
                    // untouched, so the image grows about the screen origin until the shift below.
                    run {
                        val before = curScale
                        val matrix = imgMatrix
                        val values = FloatArray(9)
                        matrix.getValues(values)
                        values[0] = before
                        values[4] = values[0]
                        imgMatrix.setValues(values)
                    }
                    val after_zoom = localToGlobal(focusLocal_)
                    val ref = PointF(before_zoom.x - after_zoom.x, before_zoom.y - after_zoom.y);
                    // Moves the focus bitmap point back to where it was on screen: a focus at
                    // (100,100) with scale going from 1 to 2 maps to (200,200), so the image is
                    // moved by (-100,-100).
                    imgMatrix.postTranslate(ref.x, ref.y)

                    val cur_focus = getFocus(event)
                    var ldp_focus = lastDragPos
                    // Then pans by how far the finger centroid moved since the last pinch event.
                    if(ldp_focus!=null) imgMatrix.postTranslate(cur_focus.x - ldp_focus.x, cur_focus.y - ldp_focus.y)
                    lastDragPos = cur_focus
                }
                satisfyConstraints()
            }
        }
        else if(event.actionMasked == MotionEvent.ACTION_UP ||
            event.actionMasked == MotionEvent.ACTION_POINTER_UP)
        {//release
            System.out.println("touch:up(${event.pointerCount})")
            // pointerCount still includes the lifted finger, so 1 means the last finger left and
            // all gesture state resets.
            if(event.pointerCount==1)
            {
                lastPinchDist = null
                focusLocal = null
                lastDragPos = null

                satisfyConstraints()
            }
            else if(event.pointerCount==2)
            {
                System.out.println("touch:gesture switch")
                // Going from two fingers to one, the finger that stays becomes the drag anchor so
                // the image does not jump.
                val idx = if(event.actionIndex==0) 1 else 0
                lastDragPos = PointF(event.getX(idx), event.getY(idx))
            }
        }
        else if(event.actionMasked == MotionEvent.ACTION_CANCEL)
        {
            System.out.println("touch:cancel")
        }
        return true
    }

    val image: ImageView?
    var curScale = 0.0f
    var minScale = 0.0f
    var maxScale = 1.0f

    var imgMatrix = Matrix();

    /**
     * onCrop receives the crop in bitmap fractions and onRotate fires on the rotate button; the
     * caller sets both.
     */
    var onCrop : ((RectF) -> Unit)? = null;
    var onRotate : (() -> Unit)? = null;

    val overlay: KeyHoleOverlay;
    init{
        // The layouts must be set before getView() lookups find the image and overlay.
        setBgLayout(R.layout.popup_bg_fade_user_images)
        setLayout(R.layout.popup_add_user_image)
        setContentSize(cont_width, cont_height)

        var image = getView().findViewById<ImageView>(R.id.image);
        val overlay = getView().findViewById<KeyHoleOverlay>(R.id.overlay);
        val window = overlay.windowSize(cont_height)

        image?.setImageBitmap(bmp)
        this.image = image
        run {
            // Start with the bitmap height fitting the container, raised if needed so the window
            // is covered: a 1000x500 bitmap, a 400x300 window and a height of 600 give curScale
            // 1.2, minScale 0.6, maxScale 3.6.
            curScale = cont_height.toFloat() / bmp.height
            minScale = max(window.x / bmp.width, window.y / bmp.height)
            if(curScale < minScale) curScale = minScale
            maxScale = curScale * 3.0f
        }
        image?.requestLayout()

        getView().findViewById<View>(R.id.cancel_btn)?.setOnClickListener {
            dismiss()
        }
        getView().findViewById<View>(R.id.done_btn)?.setOnClickListener {
            dismiss()
        }

        setOnClickListener {

        }

        this.overlay = overlay
        // Touches go to the overlay, which lies on top of the image, so gestures anywhere over it
        // move the image.
        this.overlay.setOnTouchListener(this)

        getView().findViewById<View>(R.id.done_btn)?.setOnClickListener {
            // The popup closes only when a crop could be computed.
            var crop = getCropData();
            if(crop != null)
            {
                onCrop?.invoke(crop)
                dismiss()
            }
        }

        getView().findViewById<View>(R.id.rot_btn)?.setOnClickListener {
            onRotate?.invoke()
        }
    }

    /**
     * Maps the window corners through the inverse matrix into bitmap pixels and divides by the
     * bitmap size. With scale 2, translation (-200,-100), window corners (200,150) and (600,450)
     * and an 1000x500 bitmap, this gives local (200,125) to (400,275), i.e. RectF(0.2, 0.25, 0.4,
     * 0.55).
     */
    fun getCropData() : RectF?
    {
        var iv = image;
        if(iv==null) return null;
        var overlay = overlay;
        if(overlay ==null) return null;
        val window = overlay.windowSize(cont_height)

        // cont_width/2 and cont_height/2 are integer divisions, so an odd size drops half a pixel.
        val lt = globalToLocal(PointF(cont_width/2 - window.x/2, cont_height/2 - window.y/2))
        val rb = globalToLocal(PointF(cont_width/2 + window.x/2, cont_height/2 + window.y/2))

        val x = lt.x / bmp.width
        val y = lt.y / bmp.height
        val width = (rb.x - lt.x) / bmp.width
        val height = (rb.y - lt.y) / bmp.height

        return RectF(x, y, x + width, y + height)
    }
}
