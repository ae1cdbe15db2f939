/*
 * Feeds a vertical RecyclerView of home-screen rows: each KeyedRow in the rows list becomes a
 * carousel, an action header or a spacer, chosen in getItemViewType and inflated in
 * onCreateViewHolder. Each carousel hosts its own horizontal list and gets a fresh GalleryAdapter
 * on every bind, sharing the cell size, view state and the click handlers that match its key.
 * removeRow, addSection and setGalleryImage edit the rows in place, and each edit is followed by
 * the notify call for the changed range.
 */
package app.home.rows

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.SpacingItemDecoration
import app.selector.CatsHandler
import app.selector.FavHandler
import app.selector.ItemClickHandler
import app.settings.AppSettings
import app.snap.RowSnapHelper
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse

/**
 * The width parameter is the pixel width the rows are laid out in, and it is used only in init to
 * size carousel cells.
 */
class HomeRowAdapter(width: Int, private val context: Context, private val rows: ArrayList<KeyedRow>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class RowItem()
    open class KeyedRow(val key: String)

    class GalleryRow(val key: String, val type: String, var imagePath: String) : RowItem()
    class BannerRow : RowItem()
    class CarouselRow(key: String, val items: ArrayList<RowItem>) : KeyedRow(key)

    class SaveRow(val header: SaveHeader) : RowItem()
    class PlaceholderRow : RowItem()
    class TagRow(val title: String, val id: String, val tag: GetRecommsResponse.PackData.Tag) : RowItem()
    class FooterRow : RowItem()
    class SpacerRow(val height: Int) : KeyedRow("~all")
    class ActionRow(val label: String, val iconRes: Int, key: String, val showButton: Boolean) : KeyedRow(key)

    class IdNamePair(val id: String, val name: String)

    class ViewState {
        var selected: Boolean = false
    }
    /**
     * A single instance, marked selected in init, is passed to every GalleryAdapter this adapter
     * creates.
     */
    private val viewState = ViewState()

    private val inflater = LayoutInflater.from(context)
    /**
     * One decoration instance is added to every carousel's list.
     */
    private val itemDecoration: SpacingItemDecoration
    val itemSize: Point
    /**
     * This is null until the adapter is attached; setGalleryImage uses it to reach an on-screen
     * holder.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * These handlers are read only when a carousel is bound, so a change reaches rows only when
     * they are next bound.
     */
    var firstRowHandler: FavHandler? = null
    var historyHandler: CatsHandler? = null
    var galleryHandler: ItemClickHandler? = null

    init {
        viewState.selected = true
        val dp = context.resources.displayMetrics.density
        val padding = (16 * dp).toInt()
        itemDecoration = SpacingItemDecoration(padding, (24 * dp).toInt(), padding, 0)

        // Cell width: wide layouts show 5.5 cells per row, others 4.5
        val width = (width - 16 * dp) / (if (AppSettings.instance.isWide) 5.5f else 4.5f) - (25 * dp)
        // With a width of 1080 px, a density of 2 and a narrow layout, the cell width is (1080 -
        // 32) / 4.5 - 50 ≈ 182.9, giving x = 182. The height is (182.9 - 16) / 1.1666666 + 102 ≈
        // 245, so y = 245.
        itemSize = Point(width.toInt(), ((width-(8*dp))/1.1666666f + 51*dp).toInt())
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * Only carousel, action and spacer rows can be shown; any other row throws here.
     */
    override fun getItemViewType(position: Int): Int {
        return when(rows[position]) {
            is CarouselRow -> 0
            is ActionRow -> 1
            is SpacerRow -> 2
            else -> throw Exception("Unknown row type")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SectionHolder
        when(val row = rows[position]) {
            is ActionRow -> {
                holder.icon?.setImageResource(row.iconRes)
                holder.title?.setText(row.label)
                if (row.showButton) {
                    holder.actionButton.setVisibility(View.VISIBLE)
                    // A new listener bound to this row is set on each bind, replacing the one a
                    // reused holder carried.
                    holder.actionButton.setOnClickListener(RowClickListener(this, row))
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so headers with and
                    // without it line up.
                    holder.actionButton.setVisibility(View.INVISIBLE)
                }
            }
            else -> {
                val holderView = holder.itemView

                if (row is CarouselRow) {
                    // The adapter wraps row.items directly, so later edits to that list show once
                    // this inner adapter is notified or the row is rebound.
                    val adapter = GalleryAdapter(context, row.items, itemSize, viewState)

                    holder.rowList?.setAdapter(adapter)
                    holderView.layoutParams.height = itemSize.y

                    // A carousel whose key is not listed here gets no handlers.
                    when(row.key) {
                        "~first_row" -> {
                            adapter.firstRowHandler = firstRowHandler
                        }
                        "~history" -> {
                            adapter.historyHandler = historyHandler
                        }
                        "~theme", "~all", "~free", "~recommend" -> {
                            adapter.galleryHandler = galleryHandler
                            adapter.firstRowHandler = firstRowHandler
                        }
                    }
                } else if (row is SpacerRow) {
                    holderView.layoutParams.height = row.height
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SectionHolder(inflater.inflate(when(viewType) {
            0 -> R.layout.view_carousel
            1 -> R.layout.view_busy
            2 -> R.layout.view_spacer
            else -> throw Exception("Unknown row type")
        }, parent, false)).apply {
            rowList?.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                setItemAnimator(DefaultItemAnimator())
                // With no view cache, off-screen cells are not kept.
                setItemViewCacheSize(0)
                setHasFixedSize(true)
                RowSnapHelper().attachToRecyclerView(this)
                addItemDecoration(itemDecoration)
            }
        }
    }

    // Removes a section: its header row and the carousel row that follows it
    fun removeRow(key: String) {
        // Only the first row whose key matches is removed. Spacers all carry the "~all" key, so a
        // spacer placed earlier would match before a carousel with that key. The loop breaks right
        // after removing, so the indices it has already walked never shift. The matched row must
        // have another row after it.
        for (i in 0 until rows.size) {
            if (rows[i].key == key) {
                rows.removeAt(i)
                rows.removeAt(i)
                notifyItemRangeRemoved(i, 2)
                break
            }
        }
    }

    fun addSection(key: String) {
        for (i in 0 until rows.size) {
            val row = rows[i]
            if (row is CarouselRow && row.key == key) {
                row.items.clear()
                for (i in 0 until 6) row.items.add(PlaceholderRow())

                // i here is the outer row index; the placeholder loop's i is scoped to that loop.
                notifyItemChanged(i)
                return
            }
        }

        when (key) {
            "~recommend" -> {
                val action = ActionRow(context.resources.getString(R.string.home_recommend), R.drawable.ic_grid, key, true)
                val card = CarouselRow(key, ArrayList())
                for (i in 0 until 6) card.items.add(PlaceholderRow())

                // Inserting the card and then the action at the same index leaves the action at 6
                // and the card at 7, and the same pattern applies for history below. The list must
                // already hold at least six rows. Keys other than "~recommend" and "~history" add
                // nothing.
                rows.add(6, card)
                rows.add(6, action)
                notifyItemRangeInserted(6, 2)
            }

            "~history" -> {
                // In grid mode, history goes in at index 4; otherwise it goes in at index 1.
                val index = if (AppSettings.instance.isGrid) 4 else 1

                val action = ActionRow(context.resources.getString(R.string.home_history), R.drawable.ic_clock, key, true)
                val card = CarouselRow(key, ArrayList())
                for (i in 0 until 6) card.items.add(PlaceholderRow())

                rows.add(index, card)
                rows.add(index, action)
                notifyItemRangeInserted(index, 2)
            }
        }
    }

    fun setGalleryImage(path: String) {
        for (item in 0 until rows.size) {
            when(val row = rows[item]) {
                is CarouselRow -> {
                    if (row.key == "~first_row") {
                        // The holder is looked up only to refresh the row on screen. The path is
                        // written to the item even when no holder is found, and the next bind
                        // builds a new adapter from that item.
                        val holder = recyclerView?.G(item)
                        val card = row.items

                        for (i in 0 until card.size) {
                            val item = card[i]
                            // Only the first "~gallery" item in the first "~first_row" carousel is
                            // updated, after which the method returns.
                            if (item is GalleryRow && item.type == "~gallery") {
                                item.imagePath = path
                                (holder as? SectionHolder)?.rowList?.adapter?.notifyItemChanged(i)
                                return
                            }
                        }
                    }
                }
            }
        }
    }
}
