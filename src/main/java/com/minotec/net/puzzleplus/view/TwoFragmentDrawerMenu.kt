/*
 * A ViewPager holding one or two DrawerMenuFragment pages that the user cannot swipe between,
 * because both touch handlers return false. Pages change only through selectTab or setCurrentItem.
 * init chooses the adapter once from forgetful: a DrawerMenuAdapter given both tabs, or a
 * ForgetfulDrawerMenuAdapter given tab1 and keepFirst. After init, assigning tab2 reaches only the
 * forgetful adapter, which is then notified that its data changed.
 */
package com.minotec.net.puzzleplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.minotec.net.puzzleplus.view.adapter.DrawerMenuAdapter
import com.minotec.net.puzzleplus.view.adapter.ForgetfulDrawerMenuAdapter

class TwoFragmentDrawerMenu(
        context: Context,
        attrs: AttributeSet
) : ViewPager(context, attrs) {

    var forgetful: Boolean = false
    /**
     * This is passed only to ForgetfulDrawerMenuAdapter, so it matters only when forgetful is true
     * at init.
     */
    var keepFirst: Boolean = true
    lateinit var tab1: DrawerMenuFragment
        private set
    /**
     * The setter is renamed on the JVM so it does not clash with the explicit setTab2 function.
     */
    @set:JvmName("assignTab2")
    var tab2: DrawerMenuFragment? = null
        set(value) {
            field = value
            // Before init no adapter exists; only ForgetfulDrawerMenuAdapter picks up later tab2
            // changes.
            if (!::menuAdapter.isInitialized) return
            val adapter = menuAdapter
            when (adapter) {
                is ForgetfulDrawerMenuAdapter -> {
                    adapter.tab2 = value
                    adapter.notifyDataSetChanged()
                }
            }
        }
    private lateinit var menuAdapter: PagerAdapter

    // Callers set the second tab in accessor form and select pages by tab.
    fun setTab2(value: DrawerMenuFragment?) { tab2 = value }
    fun selectTab(i: Int, smoothScroll: Boolean) = setCurrentItem(i, smoothScroll)

    fun init(
            fragment1: FragmentManager,
            tab1: DrawerMenuFragment,
            tab2: DrawerMenuFragment?
    ) {
        // forgetful must be set before init, because it chooses the adapter type once.
        menuAdapter = if (!forgetful)
            DrawerMenuAdapter(fragment1, tab1, tab2)
        else
            ForgetfulDrawerMenuAdapter(fragment1, tab1, keepFirst)
        this.tab1 = tab1
        // With the forgetful adapter, this goes through the tab2 setter, which passes tab2 to the
        // new adapter and notifies it. The plain adapter already received tab2 in its constructor.
        this.tab2 = tab2
        setAdapter(menuAdapter)
    }

    /**
     * Returning false here and in onTouchEvent keeps the pager from taking drags, so it never
     * scrolls by swipe.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

}
