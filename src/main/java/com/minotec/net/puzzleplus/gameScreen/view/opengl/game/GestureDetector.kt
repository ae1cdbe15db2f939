package com.minotec.net.puzzleplus.gameScreen.view.opengl.game

import android.graphics.PointF
import android.view.MotionEvent

class GestureDetector(val listener: OnGesture) {
    interface OnGesture {
        fun onStartDrag(point: PointF)
        fun onDrag(start: PointF, cur: PointF)
        fun onStopDrag(point: PointF)

        fun onStartScale(focus: PointF)
        fun onScale(focus: PointF, delta: Float)
        fun onScaleEnd();
        fun onDoubleTap(point: PointF);
    }

    var lastDragPos: PointF? = null
    var lastScaleDist = 0.0
    val DOUBLE_TAP_TOLERANCE = 300
    var firstTapTs = -1L

    /**
     * Returns the mean of all pointer positions, e.g. (0,0) and (100,50) give (50,25).
     */
    fun getFocus(event: MotionEvent): PointF {
        var focusX = 0.0f
        var focusY = 0.0f
        val count = event.pointerCount
        for (i in 0 until count) {
            focusX += event.getX(i)
            focusY += event.getY(i)
        }
        return PointF(focusX / count, focusY / count)
    }

}
