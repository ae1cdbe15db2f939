/*
 * Removes the pager's second tab once scrolling has settled back on the first.
 */
package app.callbacks2

import androidx.viewpager.widget.ViewPager
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class TabsPageListener(val pager: TabsPager) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(n: Int) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE; waiting for it keeps the page from vanishing
        // mid-swipe.
        if (n == 0) {
            if (pager.currentItem == 0) {
                pager.tabsAdapter.setFragment(null)
            }
        }
    }
}
