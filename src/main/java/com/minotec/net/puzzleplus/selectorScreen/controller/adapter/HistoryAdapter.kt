/*
 * Binds history items to a RecyclerView, using each item's type ordinal as the view type: 0 is a
 * body row of save thumbnails, 1 a separator and 2 a preloader. In a body row, each slot found by
 * HistoryViewHolder shows one save: its image, progress text, date, rotation icon and, in edit
 * mode, a selection checkbox. Slots beyond the row's saves are hidden. Binding a preloader row
 * sets its height from containerWidth and fires onNeedData. editMode and isClickable are read
 * again when a slot is clicked, and clicks mutate the save's selected flag in place.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment

import java.text.SimpleDateFormat

import kotlin.math.roundToInt

class HistoryAdapter(val containerWidth: Int, private val context: Context, private val items: List<HistoryFragment.HistoryItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * isClickable is checked when a slot is clicked, not when it is bound, so changing it takes
     * effect without rebinding.
     */
    var isClickable = true
    /**
     * editMode controls checkbox visibility only during binding, so rows already on screen show or
     * hide checkboxes only after they are rebound.
     */
    var editMode = false

    /**
     * onNeedData is invoked on every bind of a preloader row, so it can fire repeatedly as that
     * row is recycled.
     */
    var onNeedData: (() -> Unit)? = null
    var onSaveClicked: ((HistoryFragment.HistoryItem.SaveItem) -> Unit)? = null

    override fun getItemCount(): Int { return items.size }
    /**
     * The enum ordinal is the contract with onCreateViewHolder and onBindViewHolder, so reordering
     * the type enum changes which layout each item gets.
     */
    override fun getItemViewType(i: Int): Int { return items[i].type.ordinal }

    /**
     * The view type is passed on to HistoryViewHolder, which looks up thumbnail slots only for
     * type 0; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (i) {
            0 -> HistoryViewHolder(inflater.inflate(R.layout.item_history_body, parent, false), i)
            1 -> HistoryViewHolder(inflater.inflate(R.layout.item_history_separator, parent, false), i)
            2 -> HistoryViewHolder(inflater.inflate(R.layout.item_history_preloader, parent, false), i)
            else -> throw Exception("unknown item type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val h = holder as HistoryViewHolder
        val e = items[i]
        when(e.type.ordinal) {
            0 -> {
                // A holder without slots, or an item without saves, is left as inflated.
                if (h.images == null) return
                if (e.saves == null) return
                for (j in h.images.indices) {
                    if (j < e.saves.size) {
                        val img = h.images[j]
                        (img.image.parent as View).visibility = View.VISIBLE
                        // Saves whose data version is 0 are drawn half transparent.
                        img.image.alpha = if (e.saves[j].data.version == 0) 0.5f else 1f
                        img.diff.text = GameDataLoader.GameData.piecesByDiff(e.saves[j].data.diff).toString()

                        val pieces = GameDataLoader.GameData.piecesByDiff(e.saves[j].data.diff)
                        val progress = e.saves[j].data.completed

                        // Unfinished saves fill the legend's _pc_ and _progress_ placeholders, so
                        // completed 0.437 on a diff giving 100 pieces yields 100 and 44. A save
                        // with completed 1 or more uses the done string with only _pc_.
                        val progressStrTemplate = if (progress < 1f) context.getString(R.string.history_legend)
                            .replace("_pc_", pieces.toString())
                            .replace("_progress_", (progress * 100).roundToInt().toString())
                        else context.getString(R.string.history_done)
                            .replace("_pc_", pieces.toString())

                        val progressStr = progressStrTemplate
                        // The string is parsed as HTML, so markup in the resources is rendered
                        // rather than shown.
                        img.diff.text = Html.fromHtml(progressStr)

                        // A leading zero on the day is dropped, so a day formatted as 05 is shown
                        // as 5.
                        val fDateStr = SimpleDateFormat("dd MMM yy, HH:mm").format(e.saves[j].data.date)
                        img.date.text = if (fDateStr[0] == '0') fDateStr.substring(1) else fDateStr

                        // A rotate value of 1 puts the icon in the selected state; any other value
                        // clears it.
                        if (e.saves[j].data.rotate==1) img.rotIcon.setImageState(intArrayOf(android.R.attr.state_selected), false)
                        else img.rotIcon.setImageState(intArrayOf(0), false)

                        // INVISIBLE keeps the checkbox's space, so slot layout does not shift when
                        // edit mode toggles.
                        img.cb.visibility = if (editMode) View.VISIBLE else View.INVISIBLE
                        if (img.cb.visibility == View.VISIBLE) {
                            img.cb.setImageState(if (e.saves[j].selected) intArrayOf(android.R.attr.state_selected) else intArrayOf(), false)
                        }

                        /* image */
                        img.image.load(
                            if (e.saves[j].data.imgId.indexOf("my_images") != -1) "file://${DownloadManager.getUserImages().firstOrNull { up -> up.id == e.saves[j].data.imgId }?.icon?.absolutePath}"
                            else {
                                // In this branch imgId must contain a "/": the first segment is
                                // the pack key looked up in dPacks and the second names the folder
                                // holding icon.jpg. When the pack is not in dPacks, the icon is
                                // fetched from a remote address built from the whole imgId.
                                val ex = e.saves[j].data.imgId.split("/")[0]
                                val ninja = e.saves[j].data.imgId.split("/")[1]
                                DownloadManager.dPacks.containsKey(ex)
                                if (DownloadManager.dPacks.containsKey(ex))
                                    "file://${DownloadManager.dPacks[ex]?.parentFile?.absolutePath}/$ex/$ninja/icon.jpg"
                                else
                                    "https://assets.example/contentnp/${e.saves[j].data.imgId}/icon.jpg"
                            }, 4f)

                        (img.image.parent as View).setOnClickListener {
                            // In edit mode a click toggles the save's selected flag and redraws
                            // the checkbox at once, without rebinding.
                            if (editMode) {
                                e.saves[j].selected = !e.saves[j].selected
                                img.cb.setImageState(if (e.saves[j].selected) intArrayOf(android.R.attr.state_selected) else intArrayOf(), false)
                            }
                            // The callback also fires in edit mode, after the toggle, whenever
                            // isClickable is true.
                            if (isClickable) onSaveClicked?.invoke(e.saves[j])
                        }
                    } else {
                        (h.images[j].image.parent as View).visibility = View.INVISIBLE
                        h.images[j].image.setOnClickListener(null)
                    }
                }
            }
            2 -> {
                // The preloader height scales with the container, so containerWidth 1080 gives
                // 1080 / 5 / 1.16666666 ≈ 185.14, truncated to 185 pixels.
                h.itemView.layoutParams.height = (containerWidth / 5f / 1.16666666f).toInt()
                onNeedData?.invoke()
            }
            else -> {  }
        }
    }
}
