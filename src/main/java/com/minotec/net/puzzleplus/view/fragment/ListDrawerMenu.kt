/*
 * Shows a drawer menu page as a divider-free ListView whose rows are inflated from each item's
 * layout and filled by onUpdate. Taps reach onItemClick through ListDrawerMenuItemClickListener;
 * getView and notifyDataSetChanged need onCreateView to have built the list first.
 */
package com.minotec.net.puzzleplus.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView

import com.minotec.net.puzzleplus.view.DrawerMenuFragment

class ListDrawerMenu(val items: MutableList<ItemData>,
                val onUpdate: (Int, View, ItemData) -> Unit) : DrawerMenuFragment() {

  var onItemClick: ((Int, View) -> Unit)? = null
  lateinit var list: ListView


  @SuppressLint("InflateParams")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    val layout = FrameLayout(inflater.context, null)
    layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    list = ListView(inflater.context)
    list.onItemClickListener = ListDrawerMenuItemClickListener(this)
    val adapter = ListMenuAdapter(items, onUpdate)
    list.adapter = adapter
    list.dividerHeight = 0
    list.divider = null

    layout.addView(list)
    return layout
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  fun getView(i: Int): View? {
    if (!this::list.isInitialized) { return null }
    // Maps an adapter position to a child index; positions scrolled above the top return null, and
    // getChildAt gives null for positions below the last visible row.
    return if (i >= list.firstVisiblePosition) {
      list.getChildAt(i - list.firstVisiblePosition)
    }
    else {
      null
    }
  }

  fun notifyDataSetChanged() {
    (list.adapter as ListMenuAdapter).notifyDataSetChanged()
  }

  data class ItemData(val layout: Int, val enabled: Boolean)

  class ListMenuAdapter(val items: MutableList<ItemData>,
                        val onUpdate: (Int, View, ItemData) -> Unit): BaseAdapter() {

    /**
     * Taken from items at construction; layouts [A, B, A] give [A, B], so view types 0, 1, 0 and a
     * type count of 2.
     */
    val uniqueLayouts: List<Int> = items.distinctBy { it.layout }.map { it.layout }

    @SuppressLint("InflateParams")
    override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
      // ListView only recycles a view of the same view type, so a reused view already has this
      // item's layout; onUpdate rebinds it every time.
      val it = view ?: LayoutInflater.from(parent!!.context).inflate(items[i].layout, parent, false)
      onUpdate(i, it, items[i])
      return it
    }

    override fun getItemViewType(position: Int): Int {
      return uniqueLayouts.indexOf(items[position].layout)
    }

    override fun getViewTypeCount(): Int {
      return uniqueLayouts.size
    }

    /**
     * Disabled rows ignore taps and never reach onItemClick.
     */
    override fun isEnabled(position: Int) = items[position].enabled
    override fun getItem(position: Int) = 0
    override fun getItemId(position: Int) = position.toLong()
    override fun getCount() = items.size

  }

}
