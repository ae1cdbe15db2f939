/*
 * Binds GalleryItem entries to gallery cards that show an encrypted image, a piece-count summary,
 * a progress state and a pending-action count. Each bind loads the image through the given
 * coroutine scope and builds the title from difficulty and progress. It then switches between two
 * states: a completed card (progress exactly 1f) whose image is clickable, and an incomplete card
 * that is dimmed and locked and whose pending area opens a popup. Listeners, the lock overlay and
 * visibility are set on both branches, so a recycled GalleryViewHolder does not keep the previous
 * item's state.
 */
package app.home.rows

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.blitz.PopupClickListener
import app.content.ContentDir
import app.coroutine.CloseableCoroutineScope
import app.selector.GalleryImageSelector
import app.util.ViewUtils
import app.util.roundValue
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse

/**
 * clickListener is the coroutine scope passed to loadEnc, and itemWidthDp feeds computeItemWidth.
 */
class GalleryRepository(
        val context: Context,
        val itemWidthDp: Int, val items: ArrayList<GalleryItem>,
        val clickListener: CloseableCoroutineScope) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val density = context.resources.displayMetrics.density
    var dataSource: GalleryImageSelector? = null
    /**
     * Starts true and decides whether the pending area is enabled on bind.
     */
    private var firstBind = true

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as GalleryViewHolder
        val item = items[position]

        val rawUri = "${ContentDir.getContentDir()}/${item.image.uid}/image.enc"

        val image = vh.image
        // Cleared before loading so a recycled view does not show the previous item's image while
        // the new one loads.
        image.clear()
        image.loadEnc(rawUri, clickListener)


        val isActive = item.saveHeader != null
        val isCompleted = item.progress == 1f
        val image0 = item.image
        val progress = item.progress
        // With no save and no completion, the text is just the piece count. Otherwise the
        // percentage or the completed label is appended. Example: diff 4 with a save header and
        // progress 0.25 gives "252 <puzzles label>, " followed by roundValue of 25f and "%".
        val summaryText = when {
            !isActive && !isCompleted -> {
                // piece count of the difficulty level
                val imgArea = when (image0.diff) {
                    0 -> 42
                    1 -> 80
                    2 -> 154
                    3 -> 238
                    4 -> 252
                    5 -> 374
                    6 -> 520
                    7 -> 572
                    8 -> 690
                    9 -> 832
                    10 -> 1110
                    11 -> 20
                    12 -> 1400
                    else -> throw Exception("Unknown diff")
                }
                "$imgArea ${context.resources.getString(R.string.puzzle_info_puzzles)}"
            }
            else -> {
                val imgArea = when (image0.diff) {
                    0 -> 42
                    1 -> 80
                    2 -> 154
                    3 -> 238
                    4 -> 252
                    5 -> 374
                    6 -> 520
                    7 -> 572
                    8 -> 690
                    9 -> 832
                    10 -> 1110
                    11 -> 20
                    12 -> 1400
                    else -> throw Exception("Unknown diff")
                }
                val puzzlesLabel = context.resources.getString(R.string.puzzle_info_puzzles)
                val percent = if (progress == 1f) context.resources.getString(R.string.labels_is_completed) else "${(100f * progress).roundValue()}%"
                "$imgArea $puzzlesLabel, $percent"
            }

        }
        val titleLabel = vh.title
        titleLabel.text = summaryText
        val rotate = image0.rotate
        val stateForeground = vh.stateIcon
        // A rotated image selects the state icon's selected state, and any other value sets the
        // state array to a single 0.
        if (rotate) {
            val state1 = intArrayOf(android.R.attr.state_selected)
            stateForeground.setImageState(state1, false)
        } else {
            val state2 = intArrayOf(0)
            stateForeground.setImageState(state2, false)
        }


        val subtitleLabel = vh.subtitle
        val pendingView = subtitleLabel.parent as View
        val pendingCount = item.pendingCount
        if (pendingCount > 0) {
            pendingView.visibility = View.VISIBLE
            val label = context.resources.getString(R.string.gallery_pending_actions)
            subtitleLabel.text = label.replace("_pc_", pendingCount.toString())
        } else {
            pendingView.visibility = View.INVISIBLE
        }
        val enableInteraction = firstBind
        ViewUtils.setViewEnabled(pendingView, enableInteraction)

        val viewStatus = vh.statusIcon
        if (progress == 1f) {
            viewStatus.setImageResource(R.drawable.ic_check)
        } else viewStatus.setImageResource(R.drawable.ic_clock)


        // Incomplete images are drawn at half opacity.
        val alpha = if (progress != 1f) 0.5f else 1f
        image.alpha = alpha

        // Completed items replace the summary with the bare piece count, hide the pending area and
        // lock overlay, clear the pending click, and attach GalleryImageClickListener to the
        // image.
        if (progress == 1f) {
            pendingView.visibility = View.INVISIBLE
            val pieces = when (image0.diff) {
                0 -> 42
                1 -> 80
                2 -> 154
                3 -> 238
                4 -> 252
                5 -> 374
                6 -> 520
                7 -> 572
                8 -> 690
                9 -> 832
                10 -> 1110
                11 -> 20
                12 -> 1400
                else -> throw Exception("Unknown diff")
            }
            titleLabel.text = "$pieces ${context.resources.getString(R.string.puzzle_info_puzzles)}"
            pendingView.setOnClickListener(null)
            vh.lockOverlay.visibility = View.INVISIBLE
            image.setOnClickListener(GalleryImageClickListener(this, 0, item))

        } else {
            // Incomplete items keep the lock overlay, drop the image click, and send pending-area
            // clicks to PopupClickListener.
            val visibility = if (pendingCount > 0) View.VISIBLE else View.INVISIBLE
            pendingView.visibility = visibility
            vh.lockOverlay.visibility = View.VISIBLE
            image.setOnClickListener(null)
            pendingView.setOnClickListener(PopupClickListener(this, 1, item))
        }
        // Recomputed on each bind from itemWidthDp and the screen density.
        holder.itemView.layoutParams.width = computeItemWidth()
    }

    /**
     * A progress of exactly 1f marks completion in every check. A null saveHeader counts as not
     * started unless progress is 1f.
     */
    class GalleryItem(val image: GalleryResponse.GalleryPack.GalleryImage,
                      val progress: Float,
                      val pendingCount: Int,
                      val saveHeader: SaveHeader?)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.gallery_item, parent, false)
        return GalleryViewHolder(view)
    }

    /**
     * Example: density 2 and itemWidthDp 400 give 46 + 44 + (400 - 158) * 1.1666666 ≈ 372.3, which
     * truncates to 372.
     */
    fun computeItemWidth(): Int =
        (23 * density + (22 * density + (itemWidthDp - 30 * density - 24 * density - 25 * density) * 1.1666666f)).toInt()
}
