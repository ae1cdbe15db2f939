/*
 * Appends one more page of packs to a list already on screen, for the category, recommendations or
 * search fragment picked by the constructor. Each branch removes the list's last row, then adds
 * the parsed rows and their pack counts and notifies the adapter of the inserted range.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import androidx.lifecycle.Observer

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

class PacksListObserver private constructor(val mode: Int): Observer<Any> {

  private lateinit var fragment: PacksFragment
  private lateinit var recommF: RecommFragment
  private lateinit var searchF: SearchFragment

  constructor(fragment: PacksFragment): this(0) {
    this.fragment = fragment
  }

  constructor(fragment: RecommFragment): this(1) {
    this.recommF = fragment
  }

  constructor(fragment: SearchFragment): this(2) {
    this.searchF = fragment
  }

  override fun onChanged(data: Any) {
    when (mode) {
      0 -> {
        data as List<GetPacksResponse.PackData>
        // Expects items to be non-empty and to end with the trailing row from parseServerPacks.
        // For example, 10 rows minus that row leaves 9, and 7 parsed rows give 16, so 7 rows are
        // announced from index 9.
        val preloader = fragment.items.lastIndex
        fragment.items.removeAt(preloader)
        fragment.adapter?.notifyItemRemoved(preloader)
        val parsed = fragment.parseServerPacks(data, fragment.model.hasMoreData)
        fragment.items.addAll(parsed)
        parsed.forEach {
          fragment.populatePackMap(it)
        }
        fragment.adapter?.notifyItemRangeInserted(fragment.items.size - parsed.size, parsed.size)
      }
      1 -> {
        data as List<GetPacksResponse.PackData>
        val preloader = recommF.items.lastIndex
        recommF.items.removeAt(preloader)
        recommF.adapter?.notifyItemRemoved(preloader)
        val parsed = recommF.parseServerPacks(data, false)
        recommF.items.addAll(parsed)
        parsed.forEach {
          recommF.populatePackMap(it)
        }
        recommF.adapter?.notifyItemRangeInserted(recommF.items.size - parsed.size, parsed.size)
      }
      2 -> {
        data as List<GetPacksResponse.PackData>
        val preloader = searchF.items.lastIndex
        searchF.items.removeAt(preloader)
        searchF.adapter?.notifyItemRemoved(preloader)
        val parsed = searchF.parseServerPacks(data, searchF.model.hasMoreData)
        searchF.items.addAll(parsed)
        parsed.forEach {
          searchF.populatePackMap(it)
        }
        searchF.adapter?.notifyItemRangeInserted(searchF.items.size - parsed.size, parsed.size)
      }
    }
  }
}
