/*
 * Holds the views of one row in the packs list. For view type 0 it looks up to five image slots in
 * the row and collects each slot's image, difficulty text, date text, rotation icon and check box
 * into a HistoryImage. For every other view type it keeps no slots.
 */
package app.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.selector.BaseFragment.PackEntries
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class HistoryViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {

    val images: List<HistoryImage>?

    init {
        val type = PackEntries.ItemType.BODY
        when (viewType) {
            0 -> {
                val imageIds = listOf(R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5)
                val imgList = ArrayList<HistoryImage>()
                for (id in imageIds) {
                    // A slot id missing from the layout is skipped, so the list can hold fewer
                    // than five entries.
                    val holder = view.findViewById<View>(id) ?: continue
                    imgList.add(HistoryImage(holder.findViewById(R.id.image), holder.findViewById(R.id.difficultyText), holder.findViewById(R.id.dateText), holder.findViewById(R.id.rot_icon), holder.findViewById(R.id.checkBox)))
                }
                this.images = imgList.toList()
            }
            // Non-zero view types leave images null, and any binder must check for that before it
            // reads the slots.
            1 -> this.images = null
            2 -> this.images = null
            else -> this.images = null
        }
    }

    data class HistoryImage(val image: AlphaImage, val diff: TextView, val date: TextView, val rotIcon: ImageView, val cb: ImageView)

}
