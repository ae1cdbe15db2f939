/*
 * Backs a RecyclerView of pack history entries that mixes headers, bodies and separators. The view
 * type of each entry is the ordinal of its ItemType, and onCreateViewHolder maps ordinals 0, 1 and
 * 2 to three layouts, all wrapped in HistoryViewHolder. onBindViewHolder sizes header rows from
 * the column width and then calls heightListener. For body rows it fills each image slot with the
 * difficulty and progress, the date, the rotation state, the selection state and an icon URL, and
 * it attaches a click handler. Slots with no data are hidden.
 */
package app.picker

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.GameResultHandler
import app.selector.BaseFragment
import app.selector.BaseFragment.PackEntries
import app.selector.FragmentActionRunner
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PuzzleManager
import com.minotec.net.puzzleplus.view.AlphaImage
import puzzle.support.GalleryCatalog
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

class PacksAdapter(
    width: Int,
    c: Context,
    items: ArrayList<PackEntries>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Width used to derive the header row height in onBindViewHolder.
     */
    val columnWidth: Int = width
    val items: ArrayList<PackEntries> = items
    val context: Context = c
    val inflater: LayoutInflater = LayoutInflater.from(c)
    var heightListener: FragmentActionRunner? = null
    var itemClickListener: GameResultHandler? = null
    /**
     * When true, each filled slot shows its check box with the entry's selected state, and
     * otherwise the check box is invisible.
     */
    var selectable: Boolean = false
    var active:Boolean = true
    /**
     * Uses the enum ordinal as the view type, so the order of ItemType constants decides which
     * layout onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val type = PackEntries.ItemType.BODY
        val vi = inflater
        val view: View
        // Only ordinals 0 to 2 are handled, and any other view type throws.
        when (viewType) {
            0 -> {
                view = vi.inflate(R.layout.line_image_layout, parent, false)
                viewHolder = HistoryViewHolder(view, viewType)
            }
            1 -> {
                view = vi.inflate(R.layout.pager_title_strip_layout, parent, false)
                viewHolder = HistoryViewHolder(view, viewType)
            }
            2 -> {
                view = vi.inflate(R.layout.pager_header_layout, parent, false)
                viewHolder = HistoryViewHolder(view, viewType)
            }
            else -> throw Exception("unknown item type")
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemNum: Int) {
        val holder = holder as HistoryViewHolder
        val values = items[itemNum] as PackEntries

        when (values.type) {

            BaseFragment.PackEntries.ItemType.HEADER -> {
                // The height is a fifth of the column width divided by about 1.1667. A width of
                // 700 gives 140 and then 120 pixels.
                val childHeight = columnWidth / 5f / 1.1666666f
                holder.itemView.layoutParams.height = childHeight.toInt()
                val listener = heightListener
                if (listener != null) {
                    // Runs only after the new height has been assigned, so the listener sees the
                    // updated layout params.
                    listener.run()
                }
            }
            BaseFragment.PackEntries.ItemType.BODY -> {
                val imgObjects = holder.images
                val imagesData = values.images
                // Slots exist only for holders built with view type 0, so body entries are filled
                // only when their ordinal is 0 and both lists are present.
                if (imgObjects != null && imagesData != null) {

                    for (j in imgObjects.indices) {
                        val image = imgObjects.get(j) as HistoryViewHolder.HistoryImage
                        // Slots beyond the number of images in the entry are made invisible, not
                        // gone, so the row keeps its spacing.
                        if (j < imagesData.size) {

                            (image.image.parent as View).visibility = View.VISIBLE
                            var visibility = 1f
                            // Records with version 0 are drawn at half opacity (0.5), and all
                            // others at full opacity.
                            if (imagesData[j].record.version == 0) {
                                visibility /= 2
                            }
                            image.image.alpha = visibility

                            image.diff.text = PuzzleManager.Difficulty.levelOf(imagesData[j].record.diff).toString()

                            val nDiff = PuzzleManager.Difficulty.levelOf(imagesData[j].record.diff)
                            val progr = imagesData[j].record.completed
                            // Picks the progress template while completion is below 1.0 and the
                            // status template otherwise. "_pc_" becomes the difficulty level, and
                            // in the progress case "_progress_" becomes the rounded percentage, so
                            // 0.456 gives 46.
                            var formatStr: String = context.getString(if (progr < 1.0f) R.string.puzzle_progress_layout else R.string.puzzle_status_layout)
                            formatStr = formatStr.replace("_pc_", nDiff.toString())
                            if (progr < 1.0f) {
                                formatStr = formatStr.replace("_progress_", (progr * 100).roundToInt().toString())
                            }

                            image.diff.text = Html.fromHtml(formatStr)

                            val date = imagesData[j].record.date

                            val sdf = SimpleDateFormat("dd MMM yy, HH:mm")
                            var date_str = sdf.format(date)
                            // Drops a leading zero from the day, so a day of 05 is shown as 5.
                            if (date_str[0] == '0') {
                                date_str = date_str.substring(1)
                            }

                            image.date.text = date_str
                            val rot = imagesData[j].record.rotate
                            // A rotate value of 1 puts the icon in the selected state, and any
                            // other value clears it.
                            if (rot == 1) {
                                image.rotIcon.setImageState(intArrayOf(android.R.attr.state_selected), false)
                            } else {
                                image.rotIcon.setImageState(intArrayOf(0), false)
                            }
                            image.cb.visibility = if (selectable) View.VISIBLE else View.INVISIBLE
                            if (image.cb.visibility == View.VISIBLE) {
                                image.cb.setImageState(if (imagesData[j].selected) intArrayOf(android.R.attr.state_selected) else intArrayOf(), false)
                            }
                            val imUniqId = imagesData[j].record.imgId

                            var url: String? = null
                            // Ids containing "my_images" are looked up among the user's own images
                            // and point to that image's icon file.
                            if (imUniqId.indexOf("my_images") != -1) {
                                val userImages = DownloadManager.userImages
                                val userImage = userImages.firstOrNull { it.id == imUniqId }

                                url = "file://" + userImage?.icon?.absolutePath
                            } else {
                                // Other ids are split on "/" into pack and image, so "packA/17"
                                // uses the pack "packA" and the image "17". A downloaded pack
                                // resolves to packA/17/icon.jpg next to the pack's stored file,
                                // and any other pack falls back to the same path under the gallery
                                // content directory.
                                val parts = imUniqId.split("/")

                                val pack = parts[0]
                                val imgId = parts[1]

                                val contains = DownloadManager.downloadedPacks.containsKey(pack)
                                if (DownloadManager.downloadedPacks.containsKey(pack)) {
                                    url = "file://" + DownloadManager.downloadedPacks.get(pack)?.parentFile?.absolutePath + "/" + pack + "/" + imgId + "/icon.jpg"
                                } else {
                                    url = GalleryCatalog.getContentDir() + "/" + imUniqId + "/icon.jpg"
                                }
                            }

                            // The click handler is set on the slot's parent view, with the
                            // adapter, the entry, the slot index and the slot views.
                            AlphaImage.setImage(image.image, url, 4f, 4)
                            (image.image.parent as View).setOnClickListener(ItemClick(this, values, j, image))
                        } else {
                            (image.image.parent as View).visibility = View.INVISIBLE
                            image.image.setOnClickListener(null)
                        }
                    }
                }
            }

            // Separator rows need no binding.
            BaseFragment.PackEntries.ItemType.SEPARATOR -> return
        }

        return
    }
}
