/*
 * Feeds a pager one or two drawer menu pages held as fixed fragment instances, saving no adapter
 * state.
 */
package com.minotec.net.puzzleplus.view.adapter

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.minotec.net.puzzleplus.view.DrawerMenuFragment

class DrawerMenuAdapter(fm: FragmentManager,
    val tab1: DrawerMenuFragment,
    val tab2: DrawerMenuFragment?): FragmentPagerAdapter(fm) {

  override fun getCount() = if (tab2 == null) 1 else 2

  /**
   * Position 1 is only requested when tab2 is set, because the count is 1 otherwise.
   */
  override fun getItem(position: Int): Fragment = if (position == 0) tab1 else tab2!!

  override fun saveState(): Parcelable? = null
}
