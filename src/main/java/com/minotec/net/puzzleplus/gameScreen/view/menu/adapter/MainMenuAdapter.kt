/*
 * Supplies a game menu list whose row count depends on classId and, for classes other than 1, on
 * whether the device is a tablet. Row 0 is a progress row, the last row is a palette, and the rows
 * between are plain items. Every view given out is cached by position, and onItemUpdate is called
 * on it to fill its content. Both classes share the same view logic and differ only in row count
 * and in which rows are enabled.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

import java.util.HashMap

class MainMenuAdapter(context: Context, val classId: Int) : BaseAdapter() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    val itemCache = HashMap<Int, View>()

    val TYPE_MENU_ITEM = 1
    val TYPE_MENU_PALLETTE = 2

    /**
     * Must be set before the list first calls getView, or reading it throws.
     */
    lateinit var onItemUpdate: ((View, Int) -> Unit)

    override fun getCount(): Int {
        // Class 1 has 6 rows, while any other class has 10 on a tablet and 9 otherwise.
        return  when(classId) {
            1 -> {6}
            //case 0
            else -> { 
                with (AppData.instance) {
                    if (isTablet) 10 else 9
                }
            }
        }
    }

    override fun getViewTypeCount(): Int {
        // Covers the three types 0, TYPE_MENU_ITEM and TYPE_MENU_PALLETTE that getItemViewType
        // returns.
        return 3
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the view last given out for this position, or null if that row has not been shown
     * yet.
     */
    fun getItemView(position: Int): View? {
        return when(classId) {
            1 -> {itemCache[position]}
            //case 0
            else -> { itemCache[position] }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(classId) {
            1 -> { 
                // With 9 rows, position 0 is type 0, position 8 is the palette, and positions 1 to
                // 7 are items.
                if (position == 0) 0
                else if (position == count-1)  TYPE_MENU_PALLETTE
                else TYPE_MENU_ITEM
            }
            else -> { //case 0
                if (position == 0) 0
                else if (position == count-1) TYPE_MENU_PALLETTE
                else TYPE_MENU_ITEM
            }
        }
    }

    override fun getView(position: Int, oldView: View?, parent: ViewGroup?): View? {
        return when(classId) {
            1 -> {
                var view = oldView
                val type = getItemViewType(position)
                if (view == null) {
                    // With no recycled view, a view cached for this position is reused before a
                    // new one is inflated.
                    if (itemCache[position] != null)
                        view = itemCache[position]
                    else
                    if (type == 0)
                        view = inflater.inflate(R.layout.item_game_menu_progress, parent, false)
                    else
                    if (type == TYPE_MENU_ITEM)
                        view = inflater.inflate(R.layout.item_game_menu, parent, false)
                    else
                    if (type == TYPE_MENU_PALLETTE)
                        view = inflater.inflate(R.layout.item_game_menu_palette, parent, false)
                }
                view?.let {
                    // Removes this view from the entry it was last cached under, so each view
                    // stays mapped to just one position after it moves.
                    itemCache.values.remove(it)
                    itemCache[position] = it
                    // Called on every getView, including reused views, so the callback must set
                    // the whole row state.
                    onItemUpdate.invoke(it, position)
                }
                view
            }
            //case 0
            else -> {
                var view = oldView
                val type = getItemViewType(position)
                if (view == null) {
                    if (itemCache[position] != null)
                        view = itemCache[position]
                    else
                    if (type == 0)
                        view = inflater.inflate(R.layout.item_game_menu_progress, parent, false)
                    else
                    if (type == TYPE_MENU_ITEM)
                        view = inflater.inflate(R.layout.item_game_menu, parent, false)
                    else
                    if (type == TYPE_MENU_PALLETTE)
                        view = inflater.inflate(R.layout.item_game_menu_palette, parent, false)
                }
                view?.let {
                    itemCache.values.remove(it)
                    itemCache[position] = it
                    onItemUpdate.invoke(it, position)
                }
                view
            }
        }
    }

    override fun isEnabled(position: Int): Boolean {
        return when(classId) {
            // Only item rows can be chosen, so the progress row and the palette are disabled.
            1 -> { if (getItemViewType(position) == TYPE_MENU_ITEM) true else false }
            //case 0
            else -> {
                // this item is disabled while offline
                val onlinePosition = with (AppData.instance) {
                    if (isTablet) 7 else 6
                }
                // Row 0 is always disabled, and row 6 on a phone or 7 on a tablet is disabled
                // while offline. Unlike class 1, the palette row stays enabled.
                position != 0 && (AppData.instance.online || position != onlinePosition)
            }
        }
    }
}
