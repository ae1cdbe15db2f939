/*
 * Lays out a list of user images in a RecyclerView, five per row, and sizes each row from the
 * container width. The adapter maps row position and column to a flat item index (row*5 + column),
 * hides cells past the end of the list, and shows checkboxes only when showCheckboxes is set.
 * Selection state lives in data, which runs parallel to items, and getSelectedImages reads it
 * back. Clicks go to the onClick callback through each view holder.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager.UserImage

/**
 * Shows user images in rows of five,
 * with optional selection checkboxes
 * */
class UserImagesAdapter(
    val containerWidth: Int,
    context: Context,
    val items: List<UserImage>,
    val onClick: (Int, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Pairs an image with its selection flag; data keeps the same order as items, so data[pos]
     * corresponds to items[pos].
     */
    data class UIHolder(val data: UserImage, var selected: Boolean = false)

    val inflater: LayoutInflater = LayoutInflater.from(context)
    var data: List<UIHolder> = items.map { UIHolder(it) }.toList()
    var showCheckboxes: Boolean = false

    override fun getItemCount(): Int {
        // Row count: 7 images give 7/5 + 1 = 2 rows, and the second row shows positions 5 and 6
        // with cells 2–4 hidden.
        return if (items.count() > 0) items.count() / 5 + 1 else 0
    }

    fun getSelectedImages(): List<UserImage> {
        val res: MutableList<UserImage> = mutableListOf()
        // Results come back in item order.
        data.forEach {
            if (it.selected) {
                res.add(it.data)
            }
        }
        return res.toList()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val _holder = holder as UserImagesViewHolder

        val lstart: Int = (_holder.itemView.layoutParams as RecyclerView.LayoutParams).marginStart
        val lend: Int = (_holder.itemView.layoutParams as RecyclerView.LayoutParams).marginEnd
        // The cell width is the container width minus the outer margins and the gaps between
        // cells, using marginStart as the gap. Integer division happens before the float
        // conversion. For width 1080 and margins of 10: (1080-10-10-40)/5 = 204, and 204/1.16666 ≈
        // 174.9, giving a row height of 174.
        val height: Float =
            (containerWidth - lstart - lend - (_holder.images.size - 1) * lstart).div(_holder.images.size).toFloat().div(1.16666666666f)

        _holder.itemView.layoutParams.height = height.toInt()

        for (i in 0 until 5) {
            val pos = i + position * 5
            if (pos < items.count()) {
                (_holder.images[i].image.parent as View).visibility = View.VISIBLE
                _holder.images[i].image.load("file://${items[pos].icon}", 4f, false)
                // set checkbox
                val checkbox: ImageView? = (_holder.images[i].image.parent as ViewGroup).findViewById(R.id.cb_icon)
                if (showCheckboxes) {
                    checkbox?.visibility = View.VISIBLE
                    // The state_selected state or an empty state array is passed without merging,
                    // so the drawable shows the matching state.
                    checkbox?.setImageState(
                        if (data[pos].selected) { intArrayOf(android.R.attr.state_selected) }
                        else { intArrayOf() },
                        false
                    )
                }
                else {
                    checkbox?.visibility = View.INVISIBLE
                }
            }
            else {
                (_holder.images[i].image.parent as View).visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_user_images, parent, false)
        val holder = UserImagesViewHolder(view)
        // The same callback is shared by every holder, and it receives (row, column).
        holder.onClick = onClick
        return holder
    }

    override fun getItemViewType(position: Int): Int = 0
}
