// Stand-in for the gravity-snap-helper library (com.github.rubensousa:gravitysnaphelper), which no
// registry here serves. Only what CatsAdapter and PackPreviewView call: GravitySnapHelper(Gravity.START)
// and attachToRecyclerView (inherited from SnapHelper).
package com.github.rubensousa.gravitysnaphelper

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest to the list's start (Gravity.START/TOP) or end (Gravity.END/BOTTOM) edge
 * to that edge; any other gravity snaps to the centre like LinearSnapHelper.
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    private val toStart get() = gravity == Gravity.START || gravity == Gravity.TOP
    private val toEnd get() = gravity == Gravity.END || gravity == Gravity.BOTTOM

    private fun helper(lm: RecyclerView.LayoutManager): OrientationHelper =
        if (lm.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(lm)
        else OrientationHelper.createVerticalHelper(lm)

    override fun calculateDistanceToFinalSnap(lm: RecyclerView.LayoutManager, target: View): IntArray {
        if (!toStart && !toEnd) return super.calculateDistanceToFinalSnap(lm, target) ?: IntArray(2)
        val h = helper(lm)
        // Start is always the left or top edge here; the library swaps start and end in
        // right-to-left layouts.
        val d = if (toStart) h.getDecoratedStart(target) - h.startAfterPadding
        else h.getDecoratedEnd(target) - h.endAfterPadding
        return if (lm.canScrollHorizontally()) intArrayOf(d, 0) else intArrayOf(0, d)
    }

    override fun findSnapView(lm: RecyclerView.LayoutManager): View? {
        if ((!toStart && !toEnd) || lm !is LinearLayoutManager) return super.findSnapView(lm)
        val h = helper(lm)
        val edge = if (toStart) h.startAfterPadding else h.endAfterPadding
        var best: View? = null
        var bestDist = Int.MAX_VALUE
        for (i in 0 until lm.childCount) {
            val child = lm.getChildAt(i) ?: continue
            val pos = if (toStart) h.getDecoratedStart(child) else h.getDecoratedEnd(child)
            val dist = Math.abs(pos - edge)
            if (dist < bestDist) { bestDist = dist; best = child }
        }
        return best
    }
}
