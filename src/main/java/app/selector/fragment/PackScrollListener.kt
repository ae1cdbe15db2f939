/*
 * Tracks whether the pack list is scrolling. When scrolling stops, it works out the nearest page
 * from the scroll offset, passes it to the recycler's h0, refreshes the arrows and shows that
 * pack's name.
 */
package app.selector.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import kotlin.math.roundToInt

/** Snaps to the nearest daily pack page when scrolling stops and updates the arrows and title */
class PackScrollListener(private val pager: DailyPackPager) :
    RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val imageWidth: Float = pager.pageWidth * (7 / 6f)
            val currentPage = Math.max(
                0,
                ((pager.recycler?.computeHorizontalScrollOffset()
                    ?: 0) / imageWidth).roundToInt()
            )
            // Clamped to the last pack, e.g. image width 1050 and offset 2200 give 2.1, so page 2.
            val nearestPage = Math.min(pager.packs.size - 1, currentPage)
            pager.recycler?.h0(nearestPage)

            pager.updateArrows()

            val tv = pager.fragment.W?.findViewById<TextView>(R.id.daily_pack_text)
            tv?.text = pager.packs[nearestPage].name
            pager.isScrolling = false
        } else {
            // Any state other than idle, dragging or settling, marks the pager as scrolling.
            pager.isScrolling = true
        }
    }
}
