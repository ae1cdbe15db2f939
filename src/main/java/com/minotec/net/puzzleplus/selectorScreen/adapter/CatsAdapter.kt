/*
 * Backs a vertical list whose rows come in pairs: a header with icon, title and an optional
 * see-all button, followed by a horizontal strip of items with the same category id. Each items
 * row gets its own CatsHorAdapter at bind time, which shares the item size computed once in init
 * and the one clickable switch. The onSave, onPack and onShowTab callbacks are passed down by
 * category id when a row is bound, so they should be set before binding. deleteRowsById and
 * setSkeletons change rows in place and notify the exact range they touched.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.misc.DividerDecorator

/**
 * The methods below that remove or insert rows treat a HeaderRow and the ItemsRow right after it
 * as one unit sharing a catId.
 */
class CatsAdapter (
    val context: Context,
    val rows: MutableList<Row>,
    val containerWidth: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class Row(val catId: String)
    class HeaderRow(val text: String, val icon: Int, catId: String, val allBtn: Boolean): Row(catId)
    class ItemsRow(val items: MutableList<CatItem>, catId: String): Row(catId)

    var onSave : ((SaveHeader) -> Unit)? = null
    var onPack : ((CatItem) -> Unit)? = null
    var onShowTab : ((data: TabData) -> Unit)? = null

    class TabData(val id: String, val name: String)

    open class CatItem
    class BlitzItem: CatItem()
    class TabItem(val name: String, val tabId: String, var iconUid: String?): CatItem()
    class SaveItem(val save: SaveHeader): CatItem()
    class PackItem(val uid: String, val name: String, val tag: GetRecommsResponse.PackData.Tag? = null): CatItem()
    class PackSkeletonItem: CatItem()
    class HistorySkeletonItem: CatItem()

    /**
     * One Switcher instance is handed by reference to every inner adapter and checked by header
     * see-all clicks, so setting on to false blocks clicks in every row at once, including rows
     * already bound.
     */
    val clickable = Switcher(true)
    class Switcher(var on: Boolean){}

    /**
     * Removes the first row whose catId matches and the row after it, then stops. If nothing
     * matches, the list and the view are left unchanged.
     */
    fun deleteRowsById(catId: String) {
        for (i in rows.indices) {
            if (rows[i].catId == catId) {
                rows.removeAt(i)
                rows.removeAt(i)
                notifyItemRangeRemoved(i, 2)
                break
            }
        }
    }

    //adapter inner
    val dp = context.resources.displayMetrics.density
    val inflater = LayoutInflater.from(context)
    /**
     * Spacings are written in dp and turned into pixels with the screen density. One decorator
     * instance is shared by all horizontal lists.
     */
    val dividerDecorator = DividerDecorator((16 * dp).toInt(), (24 * dp).toInt(), (16 * dp).toInt(), 0)
    /**
     * Assigned in init. x is the item width and y is both the item height and the height of each
     * items row.
     */
    val itemDims: Point

    var parentRecyclerView: RecyclerView? = null
    override fun getItemCount(): Int {
        return rows.size
    }
    /**
     * 0 means items row and 1 means header, and onCreateViewHolder must use the same codes.
     */
    override fun getItemViewType(position: Int): Int {
        return when(rows[position]) {
            is ItemsRow -> 0
            is HeaderRow -> 1
            else -> throw Exception("Unknown row type")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        parentRecyclerView = recyclerView
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as CategoryRowViewHolder
        val rowHolder = rows[position]

        if (rowHolder is HeaderRow) {
            h.icon?.setImageResource(rowHolder.icon)
            h.text?.text = rowHolder.text
            // INVISIBLE, unlike GONE, keeps the button's space, so headers with and without it lay
            // out alike.
            if (rowHolder.allBtn) {
                h.seeAll.visibility = View.VISIBLE
                h.seeAll?.setOnClickListener {
                    if (clickable.on)
                        onShowTab?.invoke(TabData(rowHolder.catId, rowHolder.text))
                }
            } else
                h.seeAll.visibility = View.INVISIBLE
        } else if (rowHolder is ItemsRow) {
            // A fresh inner adapter is made on every bind, so changes made to a row's items show
            // up after notifyItemChanged on that row.
            val itemsAdapter = CatsHorAdapter(context, rowHolder.items, itemDims, clickable)
            h.list?.adapter = itemsAdapter
            h.itemView.layoutParams.height = itemDims.y

            // Callbacks are wired by catId: the first row gets only tab opening, the pack
            // categories get packs and tabs, and history gets saves. Any other catId gets no
            // callback at all.
            when(rowHolder.catId) {
                "~first_row" -> {
                    itemsAdapter.onShowTab = onShowTab
                }
                "~all", "~free", "~theme", "~recommend" -> {
                    itemsAdapter.onPack = onPack
                    itemsAdapter.onShowTab = onShowTab
                }
                "~history" -> {
                    itemsAdapter.onSave = onSave
                }
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when(viewType) {
            0 -> inflater.inflate(R.layout.item_cat_row_items, parent, false)
            1 -> inflater.inflate(R.layout.item_cat_row_header, parent, false)
            else -> throw Exception("Unknown row type")
        }
        val h = CategoryRowViewHolder(view)
        h.list?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.itemAnimator = DefaultItemAnimator()
            it.setItemViewCacheSize(0)
            it.setHasFixedSize(true)

            // Flings in each strip settle with an item aligned to the start edge.
            val snapHelper = GravitySnapHelper(Gravity.START)
            snapHelper.attachToRecyclerView(it)
            it.addItemDecoration(dividerDecorator)
        }
        return h
    }
    /**
     * If an items row with this catId exists, its contents are replaced by six placeholders (0..5
     * is inclusive). If it doesn't exist, a header and an items row are created only for
     * "~recommend" or "~history". Any other id changes nothing.
     */
    fun setSkeletons(catId: String) { //history and recomms
        //find item and clear it
        for (i in rows.indices) {
            val row = rows[i]
            if (row is ItemsRow) {
                if (row.catId == catId) {
                    row.items.clear()
                    for (j in 0..5)
                        row.items.add(CatsAdapter.PackSkeletonItem())
                    notifyItemChanged(i)
                    return
                }
            }
        }

        //create recomms if doesn't exists
        if (catId == "~recommend") {
            val header = HeaderRow(context.resources.getString(R.string.cat_recommend), R.drawable.ic_star, catId, true)
            val row = ItemsRow(mutableListOf(), catId)
            for (j in 0..5)
                row.items.add(PackSkeletonItem())

            // Recommendations go at positions 1 and 2, right after the row at position 0.
            rows.add (1, header)
            rows.add (2, row)
            notifyItemRangeInserted(1, 2)
        }
        //create history if doesn't exists
        else if (catId == "~history") {
            // index ends one past the recommend items row, so history sits just below it. For
            // example, with rows [first, recHeader, recItems, …] the match is at i=2, so index is
            // 3.
            var index = 1
            var found = false
            for (i in rows.indices) {
                index = i + 1
                val row = rows[i]
                if (row is ItemsRow) {
                    if (row.catId == "~recommend") {
                        found = true
                        break
                    }
                }
            }
            // With no match, the loop leaves index at rows.size, so it is reset here to put
            // history right after the first row.
            if (!found)
                index = 1

            val header = HeaderRow(context.resources.getString(R.string.cat_history), R.drawable.ic_rec_played, catId, true)
            val row = ItemsRow(mutableListOf(), catId)
            for (j in 0..5)
                row.items.add(PackSkeletonItem())

            rows.add (index, header)
            rows.add (index + 1, row)
            notifyItemRangeInserted(index, 2)
        }
    }

    //Init
    init {
        // Example with containerWidth 1080 and dp 3 on a phone: height 1032, size 1032/4.5≈229.3,
        // imgSize≈154.3, height1≈130.3, height2≈111.7, giving itemDims (154, 264).
        val height = containerWidth - dp * 16 //available space

        val size = height / if (AppData.instance.isTablet) 5.5f else 4.5f

        val imgSize = size - 25 * dp
        val height1 = imgSize - 8 * dp
        val height2 = height1 / 1.16666666f
        itemDims = Point(imgSize.toInt(), (51 * dp + height2).toInt())
    }
}
