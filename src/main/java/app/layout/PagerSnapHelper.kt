/*
 * Snaps a horizontal RecyclerView so the child whose start edge is nearest the start padding lines
 * up with that padding. attachToRecyclerView keeps the context and a decelerating Scroller before
 * handing the view to SnapHelper. Whichever of calculateDistanceToFinalSnap or findSnapView runs
 * first creates the OrientationHelper, and later calls reuse it. A fling travels a distance the
 * Scroller simulates, capped at half the visible width, and then the idle snap aligns the nearest
 * child.
 */
package app.layout

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

class PagerSnapHelper : SnapHelper() {
    var scroller: Scroller? = null
    var layoutHelper: OrientationHelper? = null
    var context: Context? = null
    var maxFlingOffset = 0

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        context = recyclerView?.context
        // The Scroller only simulates flings for calculateScrollDistance and never moves the view
        // itself.
        scroller = Scroller(context, DecelerateInterpolator())
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateDistanceToFinalSnap(lm: RecyclerView.LayoutManager, targetView: View): IntArray {
        val output = IntArray(2)
        if (layoutHelper == null) {
            layoutHelper = OrientationHelper.createHorizontalHelper(lm)
        }

        val helper = layoutHelper!!
        // Only the x distance is filled, so the y distance is always 0; a negative value scrolls
        // back toward the start.
        output[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return output
    }

    override fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray {
        val output = IntArray(2)
        // Before either snap method has created the helper, a fling gets a zero distance.
        val helper = layoutHelper ?: return output

        // The fling range is computed once and then reused
        if (maxFlingOffset == 0) {
            // Example: end 1080 and start padding 40 give a cap of 520 px either way. The value
            // stays fixed once it is nonzero, and a zero result is recomputed on the next fling.
            maxFlingOffset = (helper.end - helper.startAfterPadding) / 2
        }

        // The fling starts at the origin and its y bounds are 0 to 0, so finalY is always 0.
        scroller?.fling(0, 0, velocityX, velocityY, -maxFlingOffset, maxFlingOffset, 0, 0)
        output[0] = scroller?.finalX ?: 0
        output[1] = scroller?.finalY ?: 0
        return output
    }

    override fun createScroller(lm: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        val isVectorProvider = lm is RecyclerView.SmoothScroller.ScrollVectorProvider
        // Layout managers that cannot report a scroll vector get no smooth scroller.
        if (!isVectorProvider) {
            return if (isVectorProvider) super.createScroller(lm) else null
        }
        // Stays null until attachToRecyclerView has stored a context.
        return context?.let { PagerSnapHelperScroller(it, this, lm) }
    }

    override fun findSnapView(lm: RecyclerView.LayoutManager): View? {
        if (layoutHelper == null) {
            layoutHelper = OrientationHelper.createHorizontalHelper(lm)
        }

        val helper = layoutHelper!!
        val visibleSnapViewCount = lm.childCount
        if (visibleSnapViewCount == 0) {
            return null
        }

        var closestChild: View? = null
        // Start edges are compared despite the names. Example: with start padding 16 and children
        // starting at -200 and 300, the distances are 216 and 284, so the first child is chosen;
        // on a tie the strict comparison keeps the earlier child.
        val parentMiddle = helper.startAfterPadding
        var absClosest = Integer.MAX_VALUE

        for (i in 0 until visibleSnapViewCount) {
            val child = lm.getChildAt(i)!!
            val childMiddle = helper.getDecoratedStart(child)
            val absDistance = abs(childMiddle - parentMiddle)

            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child
            }
        }
        return closestChild
    }

    /**
     * No target position: a fling runs within calculateScrollDistance's range and the idle snap
     * (findSnapView) places the nearest child.
     */
    override fun findTargetSnapPosition(lm: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        return RecyclerView.NO_POSITION
    }

    /**
     * Drives the smooth scroll to a snap target, taking the distance from the outer helper so that
     * it lands exactly where the idle snap would.
     */
    private class PagerSnapHelperScroller(
        context: Context,
        private val pagerSnapHelper: PagerSnapHelper,
        private val layoutManager: RecyclerView.LayoutManager
    ) : LinearSmoothScroller(context) {
        override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
            val snapDistances = pagerSnapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
            val dx = snapDistances[0]
            val dy = snapDistances[1]
            // The deceleration time is bounded to between 1 and 2000 ms, so very short or very
            // long distances still animate.
            val time = calculateTimeForDeceleration(abs(dx)).coerceIn(1, 2000)
            action.update(dx, dy, time, mDecelerateInterpolator)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Example: at 480 dpi this is about 0.104 ms per pixel, so 1000 px takes about 104 ms
            // before the deceleration factor.
            return 50f / displayMetrics.densityDpi
        }
    }
}
