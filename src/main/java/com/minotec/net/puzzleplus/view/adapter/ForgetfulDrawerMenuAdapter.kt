/*
 * Feeds a pager one or two drawer menu pages whose second page, tab2, can be replaced at runtime;
 * getItemPosition decides which existing pages survive a data change.
 */
package com.minotec.net.puzzleplus.view.adapter

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.minotec.net.puzzleplus.view.DrawerMenuFragment

class ForgetfulDrawerMenuAdapter(fm: FragmentManager,
                                 val tab1: DrawerMenuFragment,
                                 val keepFirstAlive: Boolean) : FragmentStatePagerAdapter(fm) {

  var tab2: DrawerMenuFragment? = null

  override fun getCount() = if (tab2 == null) 1 else 2
  override fun getItem(position: Int): Fragment = if (position ==0) tab1 else tab2!!

  // With keepFirstAlive every page other than tab1 is reported as gone and gets recreated
  override fun getItemPosition(obj: Any): Int {
    return if (keepFirstAlive) {
      val index = if (obj === tab1) 0 else 1
      // Only tab1 keeps its position; other pages get POSITION_NONE, so the pager drops them and
      // calls getItem for the current tab2.
      if (obj != tab1) PagerAdapter.POSITION_NONE else index
    }
    else {
      // Otherwise a non-tab1 page keeps position 1 and is reused instead of rebuilt.
      if (obj != tab1) 1 else 0
    }
  }

  override fun saveState(): Parcelable? = null

}
