package com.minotec.net.puzzleplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import drawer.ForgetfulTabAdapter
import drawer.TwoTabAdapter
import j0.s_2
import views.MenuTab

class TwoFragmentDrawerMenu(
        context: Context,
        attrs: AttributeSet
) : ViewPager(context, attrs) {

    var forgetful: Boolean = false
    var keepFirst: Boolean = true
    lateinit var tab1: MenuTab
        private set
    var tab2: MenuTab? = null
        set(value) {
            field = value
            // Before setup no adapter exists; only ForgetfulTabAdapter picks up later tab2
            // changes.
            if (!::menuAdapter.isInitialized) return
            val adapter = menuAdapter
            when (adapter) {
                is ForgetfulTabAdapter -> {
                    adapter.tab2 = value
                    adapter.notifyDataSetChanged()
                }
            }
        }
    private lateinit var menuAdapter: PagerAdapter

    fun setup(
            fragment1: s_2,
            tab1: MenuTab,
            tab2: MenuTab?
    ) {
        // forgetful must be set before setup, because it chooses the adapter type once.
        menuAdapter = if (!forgetful)
            TwoTabAdapter(fragment1, tab1, tab2)
        else
            ForgetfulTabAdapter(fragment1, tab1, keepFirst)
        this.tab1 = tab1
        // Assigned after menuAdapter, so the setter pushes tab2 into a forgetful adapter.
        this.tab2 = tab2
        setAdapter(menuAdapter)
    }

    /**
     * Swiping between pages is disabled because touches are never intercepted or handled.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

}
