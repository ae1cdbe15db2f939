/*
 * Darkens everything around a centered rectangular window by painting four filled bands, then
 * outlines the window with a thin stroke. onDraw calls windowSize on every draw, so the window's
 * height is always 72.5% of the measured height and its width follows aspectRatio.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.minotec.net.puzzleplus.R

class KeyHoleOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint : Paint = Paint()
    private val rect : RectF = RectF()

    var delta : PointF = PointF()
    var color = Color.parseColor("#88000000") // default

    var aspectRatio = (7f / 6f)

    init {
        setWillNotDraw(false)
    }

    /**
     * Example: with h = 600 the window is 435 high and 435 * 7/6 = 507.5 wide.
     */
    fun windowSize(h: Int) : PointF {
        val keyH = 0.725f * h
        val keyW = keyH * aspectRatio

        return PointF(keyW, keyH)
    }

    /**
     * The top and bottom bands span the full width while the side bands cover only the window's
     * height, so the four bands meet without overlapping.
     */
    override fun onDraw(canvas: Canvas) {
        val keySize = windowSize(measuredHeight)

        val w = keySize.x
        val h = keySize.y

        super.onDraw(canvas)

        paint.color = color
        paint.style = Paint.Style.FILL

        // top rect
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight / 2f - h / 2f, paint)
        // left rect
        canvas.drawRect(0f, measuredHeight / 2f - h / 2f, measuredWidth / 2f - w / 2f, measuredHeight / 2f + h / 2f, paint)
        // bottom rect
        canvas.drawRect(0f, measuredHeight / 2f + h / 2f, measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
        // right rect
        canvas.drawRect(measuredWidth / 2f + w / 2f,  measuredHeight / 2f - h / 2f, measuredWidth.toFloat(), measuredHeight / 2f + h / 2f, paint)

        // border
        paint.color = resources.getColor(R.color.default_overlay_border)
        // A stroke is centered on the rectangle's edges, so this 2px border overlaps the dark
        // bands by half its width.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f

        canvas.drawRect(measuredWidth / 2f - w / 2f, measuredHeight / 2f - h / 2f, measuredWidth / 2f + w / 2f, measuredHeight / 2f + h / 2f, paint)

    }
}
