/*
 * Shows downloadable items as a grid of five cells per RecyclerView row, with each row's height
 * derived from the container width and a per-cell checkbox shown only in selection mode. The
 * constructor wraps every item in a SelectableItem kept in a list parallel to items, so the index
 * 5 * row + cell addresses both lists during binding and when selectedItems collects the checked
 * entries. Holders are created with the shared listener, and cell clicks are wired inside
 * GridRowHolder.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.PackListCallback
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager.DownloadItem

internal class DownloadPickerAdapter(
    private val containerWidth: Int,
    activity: j0.g_2,
    items: ArrayList<DownloadItem>,
    private val listener: PackListCallback?
) :
    RecyclerView.Adapter<GridRowHolder>() {
    private val inflater: LayoutInflater
    private val items: ArrayList<DownloadItem>
    private val selectables: List<SelectableItem>
    /**
     * Read only when a row is bound, so a change shows on rows as they are next bound.
     */
    var selectionMode: Boolean = false

    /**
     * Pairs an item with the selection flag that binding and selectedItems read; nothing in this
     * file sets the flag.
     */
    class SelectableItem(val data: DownloadItem) {
        var selected: Boolean = false
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is SelectableItem) return false
            val that = o
            return if (data != that.data) false else selected == that.selected
        }

        override fun hashCode(): Int {
            var result = data.hashCode()
            result = 31 * result + selected.hashCode()
            return result
        }

        override fun toString(): String {
            return "UIHolder(data=$data, selected=$selected)"
        }
    }

    init {
        // The constructor keeps the caller's list as given, and selectables is built once here, so
        // both lists line up only while items is not changed afterwards.
        inflater = LayoutInflater.from(activity)
        this.items = items
        val sels: MutableList<SelectableItem> = ArrayList()
        for (item in items) {
            sels.add(SelectableItem(item))
        }
        selectables = sels.toList()
    }

    override fun getItemCount(): Int {
        // Rounds the row count up by adding one to the whole rows, e.g. 7 items give 7 / 5 + 1 = 2
        // rows, the second holding two cells.
        return if (items.size > 0) items.size / 5 + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: GridRowHolder, position: Int) {
        val marginStart = (holder.itemView.getLayoutParams() as RecyclerView.LayoutParams).marginStart
        val marginEnd = (holder.itemView.getLayoutParams() as RecyclerView.LayoutParams).marginEnd
        // Example: container 1000 with 20 margins on each side gives rowWidth 960, imageWidth (960
        // - 4 * 20) / 5 = 176 and a row height of 176 / (7 / 6) = 150.86, truncated to 150.
        val rowWidth = containerWidth - marginStart - marginEnd

        // Cells are spaced by the start margin; the row height keeps a 7:6 width-to-height ratio
        val imageWidth = (rowWidth - (holder.cells.size - 1) * marginStart) / holder.cells.size
        val imageHeight = imageWidth / (7 / 6f)
        holder.itemView.getLayoutParams().height = imageHeight.toInt()

        for (i in 0..4) {
            // Cells past the end of the list are made INVISIBLE rather than GONE, so they keep
            // their space and the filled cells stay the same width.
            if (5 * position + i < items.size) {
                (holder.cells[i].image.getParent() as View).visibility = View.VISIBLE
                holder.cells[i].image.load(
                    "file://" + items[5 * position + i].icon, 4f, false
                )
                val checkbox = (holder.cells[i].image.getParent() as ViewGroup).findViewById<ImageView?>(R.id.checkbox)
                if (selectionMode) {
                    checkbox?.visibility = View.VISIBLE
                    // An empty state array shows the checkbox drawable's unselected state;
                    // state_selected shows its checked state.
                    checkbox?.setImageState(
                        if ((selectables[i + 5 * position].selected)) intArrayOf(android.R.attr.state_selected) else IntArray(
                            0
                        ),
                        false
                    )
                } else {
                    checkbox?.visibility = View.INVISIBLE
                }
            } else {
                (holder.cells[i].image.getParent() as View).visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridRowHolder {
        val row = inflater.inflate(R.layout.component_download_selector_row, parent, false)
        val holder = GridRowHolder(row)
        holder.listener = listener
        return holder
    }

    /**
     * Builds a new list on each read, keeping the order of the original items.
     */
    val selectedItems: List<DownloadItem>
        get() {
            val selected: MutableList<DownloadItem> = ArrayList()
            for (selectable in selectables) {
                if (selectable.selected) {
                    selected.add(selectable.data)
                }
            }
            return selected.toList()
        }
}
