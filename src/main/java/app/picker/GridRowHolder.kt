/*
 * Holds the views of one five-cell row and wires their clicks. At construction it looks up five
 * frame ids in order and, for each frame found, stores its image and checkbox as a CellViews and
 * gives the image a CellClickListener carrying this holder and the frame's position. The listener
 * field starts null and is set by whoever creates the holder.
 */
package app.picker

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.PackListCallback
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

internal class GridRowHolder(row: View) : RecyclerView.ViewHolder(row) {
    val cells: List<CellViews>
    /**
     * Set after construction, so it is still null while the init block runs.
     */
    var listener: PackListCallback? = null

    class CellViews(val image: AlphaImage, val checkbox: ImageView) {
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is CellViews) return false
            if (image != o.image) return false
            if (checkbox != o.checkbox) return false
            return true
        }

        override fun hashCode(): Int {
            var result = image.hashCode()
            result = 31 * result + checkbox.hashCode()
            return result
        }

        override fun toString(): String {
            return "UserImage(image=" + image + ", checkbox=" + checkbox + ")"
        }
    }

    init {
        val ids = listOf<Int>(
            R.id.frame_1,
            R.id.frame_2,
            R.id.frame_3,
            R.id.frame_4,
            R.id.frame_5
        )
        val cells: MutableList<CellViews> = ArrayList<CellViews>()
        var i = 0
        val len = ids.size
        while (i < len) {
            val frame = row.findViewById<View?>(ids[i])
            // A missing frame is skipped, so cells can hold fewer than five entries, and the index
            // passed to the click listener is the frame's position in ids, not its position in
            // cells.
            if (frame != null) {
                val image = frame.findViewById<AlphaImage>(R.id.image)
                image.setOnClickListener(CellClickListener(this, i))
                cells.add(CellViews(image, frame.findViewById(R.id.checkbox)))
            }
            i++
        }
        this.cells = cells.toList()
    }
}
