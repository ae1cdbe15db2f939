/*
 * Supplies a pager with a fixed start tab and an optional second tab held in secondTab. The tab
 * count and positions follow whether secondTab is null.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.StartScreenFragment

class TabsAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    val categoriesFragment = StartScreenFragment()
    var secondTab: Fragment? = null

    /**
     * Returning null means this adapter saves no fragment state for later restoration.
     */
    override fun saveState(): Parcelable? { return null }

    override fun getCount(): Int {
        return if (secondTab == null) 1 else 2
    }

    override fun getItem(position: Int) = when (position) {
        0 -> categoriesFragment
        // This is reached only when getCount is 2, so secondTab is non-null here.
        1 -> secondTab!!
        else -> throw Exception("unexpected tab number")
    }

    /**
     * For a cleared or replaced second tab this returns POSITION_NONE, so the pager drops that tab
     * on a data change.
     */
    override fun getItemPosition(obj: Any): Int {
        return when {
            obj == categoriesFragment -> 0
            secondTab == null -> POSITION_NONE
            obj === secondTab -> 1
            else -> POSITION_NONE
        }
    }
}
