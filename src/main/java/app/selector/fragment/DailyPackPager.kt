/*
 * Sets up the horizontally scrolling pager of daily packs. At construction it derives a page width
 * from the display size, creates a DailyPackFragment sized from that width and attaches a
 * DailyPackCallback to it. currentPage converts the recycler's scroll offset into a page index,
 * and updateArrows uses it to show or hide the arrow buttons. recycler, snapHelper and isScrolling
 * are mutable state set from outside; PackScrollListener reads pageWidth, packs and fragment from
 * here.
 */
package app.selector.fragment

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import app.daily.DailyPackFragment
import app.selector.actions.DailyPackHandler
import app.selector.callbacks.DailyPackCallback
import app.settings.AppSettings
import app.util.getDisplaySize
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.view.ImageEnc
import kotlin.math.roundToInt

class DailyPackPager(
    private val activity: SelectorActivity,
    val packs: List<DailyPackResponse.DailyPack>,
) {
    var snapHelper: DailyPackHandler? = null
    internal val pageWidth: Int
    var recycler: RecyclerView? = null
    internal val fragment: DailyPackFragment
    var isScrolling: Boolean = false

    init {
        // Takes the display size's y value as the base width; e.g. y = 1200 gives pageWidth 900 on
        // a tablet and 1200 otherwise.
        val displaySize = getDisplaySize(activity).y.toFloat()
        this.pageWidth =
            (displaySize * (if (AppSettings.instance.isTablet) 0.75f else 1f)).toInt()

        // With several packs the first size grows by 15%, e.g. 900 * 7 / 6 * 1.15 = 1207.5, passed
        // as 1207, with 900 as the second argument.
        val sizeFactor = if (packs.size > 1) 1.15f else 1f
        fragment = DailyPackFragment(
            (pageWidth * (7 / 6f) * sizeFactor).toInt(),
            pageWidth.toInt()
        )
        fragment.transformer = DailyPackCallback(1, this)
        fragment.fastScrolling = true
    }


    /**
     * Divides the scroll offset by the page image width and rounds, then clamps to the adapter's
     * range; e.g. pageWidth 900 gives 1050, and an offset of 1600 gives 1.52, so page 2. An empty
     * adapter makes the upper bound -1, and a null adapter gives 0.
     */
    val currentPage: Int
        get() {
            val adapter = recycler?.adapter
            if (adapter != null) {
                val imageWidth = pageWidth * (7 / 6f)
                val pageNum = Math.max(
                    0,
                    ((recycler?.computeHorizontalScrollOffset() ?: 0) / imageWidth).roundToInt()
                )
                return Math.min((adapter.itemCount - 1), pageNum)
            }
            return 0
        }

    /**
     * Each lookup under fragment.W is null-safe, so nothing changes while it is null.
     */
    fun updateArrows() {
        val imgLeft = fragment.W?.findViewById<ImageButton>(R.id.daily_left)
        val imgRight = fragment.W?.findViewById<ImageButton>(R.id.daily_right)
        if (packs.size > 1) {
            val page: Int = currentPage
            // The last page is checked first, so on the last page only the left arrow shows, and
            // on the first page only the right arrow.
            if (page == packs.size - 1) {
                imgLeft?.visibility = View.VISIBLE
                imgRight?.visibility = View.INVISIBLE
            } else if (page == 0) {
                imgLeft?.visibility = View.INVISIBLE
                imgRight?.visibility = View.VISIBLE
            } else {
                imgLeft?.visibility = View.VISIBLE
                imgRight?.visibility = View.VISIBLE
            }
        } else {
            // A single pack hides both arrows with GONE, removing their space from the layout.
            imgLeft?.visibility = View.GONE
            imgRight?.visibility = View.GONE
        }
    }


    internal class PackPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageEnc = itemView.findViewById(R.id.image)
    }

    internal class PackAdapter(
        activity: SelectorActivity, private val names: ArrayList<String>,
        private val lifecycle: androidx.lifecycle.n_2
    ) : RecyclerView.Adapter<PackPageHolder>() {
        private val inflater: LayoutInflater

        /**
         * Must be set before binding, because a 0 width gives pages with zero size.
         */
        var itemWidth: Int = 0

        init {
            inflater = LayoutInflater.from(activity)
        }

        override fun getItemCount(): Int {
            return names.size
        }

        override fun onBindViewHolder(holder: PackPageHolder, position: Int) {
            val name: String = names[position]
            // Pages keep the same 7:6 ratio, e.g. itemWidth 600 gives pages 700 wide and 600 high.
            val pageWidth = (itemWidth * (7 / 6f)).toInt()
            holder.itemView.layoutParams.width = pageWidth
            holder.itemView.layoutParams.height = itemWidth

            val image = holder.image
            // Holders are reused, so the previous pack's bitmap is cleared before the new image
            // starts loading.
            image.setImageBitmap(null)
            image.clear()
            image.loadEnc(name, lifecycle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackPageHolder {
            val row = inflater.inflate(R.layout.component_daily_pack_view, parent, false)
            return PackPageHolder(row)
        }
    }
}
