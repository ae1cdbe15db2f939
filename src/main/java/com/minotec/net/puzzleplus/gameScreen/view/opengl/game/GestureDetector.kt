/*
 * Turns raw MotionEvents into drag, pinch-scale and double-tap callbacks on OnGesture. Each
 * position is the mean of all pointers, so with one pointer the focus is that pointer. State
 * persists between events in lastDragPos, lastScaleDist and firstTapTs. A second pointer ends any
 * drag before scaling starts. After scaling the drag does not resume, because lastDragPos stays
 * null until the next ACTION_DOWN.
 */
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

    /**
     * One pointer drags (start, move from the last point, stop; a second tap within DOUBLE_TAP_TOLERANCE ms is a
     * double tap), two pointers scale about their focus by the change of their mean distance.
     */
    fun onTouchEvent(event: MotionEvent) {
        val focus = getFocus(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastDragPos = PointF(focus.x, focus.y)
                listener.onStartDrag(focus)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                lastDragPos?.let { listener.onStopDrag(it) }
                lastDragPos = null
                lastScaleDist = getDistance(event, focus)
                listener.onStartScale(focus)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount > 1) {
                    val dist = getDistance(event, focus)
                    // The factor is relative to the previous move, e.g. 150 over 100 gives 1.5. A
                    // zero baseline after POINTER_UP skips the call instead of dividing by zero.
                    if (lastScaleDist > 0) listener.onScale(focus, (dist / lastScaleDist).toFloat())
                    lastScaleDist = dist
                } else lastDragPos?.let {
                    listener.onDrag(it, focus)
                    lastDragPos = focus
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                lastScaleDist = 0.0
                listener.onScaleEnd()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (lastDragPos != null) listener.onStopDrag(focus)
                lastDragPos = null
                // Every up or cancel counts as a tap, even one ending a drag. Ups at 1000 and 1200
                // ms fire onDoubleTap, and resetting to -1 keeps a third quick up from firing
                // again.
                if (event.eventTime - firstTapTs <= DOUBLE_TAP_TOLERANCE) {
                    listener.onDoubleTap(focus)
                    firstTapTs = -1L
                } else firstTapTs = event.eventTime
            }
        }
    }

    /**
     * Mean distance of the pointers from their focus; for two pointers this is half their
     * separation, which leaves the ratio unchanged.
     */
    private fun getDistance(event: MotionEvent, focus: PointF): Double {
        var dist = 0.0
        for (i in 0 until event.pointerCount)
            dist += Math.hypot((event.getX(i) - focus.x).toDouble(), (event.getY(i) - focus.y).toDouble())
        return dist / event.pointerCount
    }

}
