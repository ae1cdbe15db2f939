/*
 * Clears the TabsPager's second fragment whenever page scrolling comes to rest on page 0, so going
 * back to the categories page releases whatever tab page 1 held. Selection and scroll-progress
 * events are ignored.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import androidx.viewpager.widget.ViewPager

class TabsPagerPageListener(private val pager: TabsPager) :
    ViewPager.OnPageChangeListener {
    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() == 0) {
            pager.adapter.apply {
                secondTab = null
                notifyDataSetChanged()
            }
        }
    }
}
