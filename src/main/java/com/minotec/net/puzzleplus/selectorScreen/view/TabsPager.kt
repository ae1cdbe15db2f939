/*
 * Hosts the selector screen's tabs in a ViewPager whose page 0 holds the categories fragment and
 * whose page 1 gets a new fragment each time a non-categories tab is chosen. init must run first:
 * it creates the adapter that every other member reads, and it registers TabsPagerPageListener,
 * which empties page 1 once scrolling settles on page 0. setCurrentItem(Tab, ...) swaps the
 * adapter's second fragment, records currentTab, fires onTabChange and then scrolls.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.BlitzFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.GalleryFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.RecommFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.StartScreenFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.UserImagesFragment

class TabsPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Created in init. Reading it earlier, through setCurrentItem, categoriesTab or secondTab,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: TabsAdapter
    /**
     * Invoked from setCurrentItem after currentTab is updated and before the page scroll. It is
     * not invoked when the requested tab is already current.
     */
    var onTabChange: (()->Unit)? = null

    /** Page 0 gets the categories fragment; the second page is set per tab. */
    fun init(fm: FragmentManager) {
        adapter = TabsAdapter(fm)
        setAdapter(adapter)
        addOnPageChangeListener(TabsPagerPageListener(this))
    }

    // Pages are switched only through setCurrentItem; touch swipes are ignored.
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent):Boolean {
        return false
    }

    /**
     * Starts as CATEGORIES to match the initial page 0, so a first call with Tab.CATEGORIES
     * returns at once.
     */
    var currentTab = Tab.CATEGORIES
    /**
     * Example: from CATEGORIES, setCurrentItem(Tab.HISTORY, true, false) stores a new
     * HistoryFragment as secondTab, sets currentTab to HISTORY, invokes onTabChange and
     * smooth-scrolls to page 1.
     */
    fun setCurrentItem(item: Tab, smooth: Boolean, resetSecond: Boolean) {
        if(item == currentTab) return

        when(item) {
            Tab.CATEGORIES-> {
                adapter.apply {
                }
            }
            Tab.PACKS-> {
                adapter.apply {
                    // measuredWidth comes from the pager's last measure pass and is 0 before the
                    // first one.
                    secondTab = PacksFragment(measuredWidth)
                    notifyDataSetChanged()
                }
            }
            Tab.HISTORY-> {
                adapter.apply {
                    secondTab = HistoryFragment()
                    notifyDataSetChanged()
                }
            }
            Tab.BLITZ-> {
                adapter.apply {
                    secondTab = BlitzFragment()
                    notifyDataSetChanged()
                }
            }
            Tab.RECOMMENDED-> {
                adapter.apply {
                    secondTab = RecommFragment(measuredWidth)
                    notifyDataSetChanged()
                }
            }
            Tab.SEARCH-> {
                adapter.apply {
                    secondTab = SearchFragment(measuredWidth)
                    notifyDataSetChanged()
                }
            }
            Tab.USER_IMAGES-> {
                adapter.apply {
                    secondTab = UserImagesFragment()
                    notifyDataSetChanged()
                }
            }
            Tab.GALLERY-> {
                adapter.apply {
                    secondTab = GalleryFragment()
                    notifyDataSetChanged()
                }
            }
        }
        currentTab = item

        onTabChange?.invoke()

        // With resetSecond the second fragment is dropped at once. Otherwise TabsPagerPageListener
        // drops it when the scroll back to page 0 goes idle.
        if (currentTab === Tab.CATEGORIES && resetSecond) {
            adapter.apply {
                secondTab = null
                notifyDataSetChanged()
            }
        }

        // This calls ViewPager's Int overload: page 0 for CATEGORIES, page 1 for every other tab.
        setCurrentItem(if(item == Tab.CATEGORIES) 0 else 1, smooth)
    }

    val categoriesTab: StartScreenFragment
        get() {
            return adapter.categoriesFragment
        }

    /**
     * Setting this replaces and notifies the adapter's second fragment without touching currentTab
     * or the current page.
     */
    var secondTab: Fragment?
        get() {
            return adapter.secondTab
        }
        set(secondTab) {
            adapter.apply {
                this.secondTab = secondTab
                notifyDataSetChanged()
            }
        }

    enum class Tab {
        CATEGORIES, PACKS, HISTORY, BLITZ, RECOMMENDED, SEARCH, USER_IMAGES, GALLERY
    }
}
