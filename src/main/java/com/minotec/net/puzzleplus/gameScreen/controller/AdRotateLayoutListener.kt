/*
 * Turns a view a quarter turn about its top-left corner after its first layout, scales it to fit a
 * strip 70·scale wide at the right edge below a 60·scale top margin, then shows it.
 */
package com.minotec.net.puzzleplus.gameScreen.controller

import android.graphics.Point
import android.graphics.PointF
import android.view.View
import com.google.android.gms.ads.AdView
import kotlin.math.min

/**
 * Rotates the banner by 90 degrees once it is laid out and scales it into a 70-wide strip
 * that starts 60 below the top.
 */
class AdRotateLayoutListener(private val adView: AdView, private val scale: Float, private val point: Point) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        view.removeOnLayoutChangeListener(this)
        view.pivotX = 0f
        view.pivotY = 0f
        view.rotation = 90f
        val w = adView.measuredWidth
        val h = adView.measuredHeight
        // After rotation, height spans x and width spans y; e.g. scale 1, h 50, w 320, point.y
        // 700: min(1.4, 2.0) = 1.4.
        val childScale = min(70 * scale / h, (point.y - 60 * scale) / w)

        view.scaleX = childScale
        view.scaleY = childScale
        // Clockwise rotation puts content left of x, so adding h·childScale aligns its left edge
        // with point.x − 70·scale.
        val nPoint = PointF(h * childScale + (point.x - 70 * scale), 60 * scale)
        view.x = nPoint.x
        view.y = nPoint.y
        view.visibility = View.VISIBLE
    }
}
