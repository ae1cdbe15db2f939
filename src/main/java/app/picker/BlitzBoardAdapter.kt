/*
 * Shows a ranked leaderboard in a list, one row per board entry, built from the layout for a
 * rating record. getView fills or reuses a row, writes the rank, avatar, name and formatted time,
 * and then styles it by position. The first three rows get the heading font, full opacity and
 * their own crown image, and every later row gets dimmer fonts and no crown. The three typefaces
 * are loaded once in the constructor and shared by all rows.
 */
package app.picker

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.fonts.FontLoader
import app.selector.EditorFragment
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.view.AlphaImage
import puzzle.support.PuzzleUtils

/**
 * The shown rank comes only from the index in the list, so the rows appear in exactly the order of
 * the data passed in.
 */
class BlitzBoardAdapter(context: Context?, table: EditorFragment.EditorState, data: List<GetBlitzBoardResponse.BoardItem>) : BaseAdapter() {

    val items = data
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The !! makes construction throw if the loader returns null for any of the three fonts.
     */
    val topTypeface: Typeface = FontLoader.load(context, R.font.lobster)!!
    val regularTypeface: Typeface = FontLoader.load(context, R.font.trens)!!
    val dimTypeface: Typeface = FontLoader.load(context, R.font.walkway_sb)!!

    override fun getCount(): Int = items.size

    override fun isEnabled(position: Int): Boolean = true

    override fun getItem(position: Int): Any? {
		return null
	}

    override fun getItemId(i: Int): Long {
		return i.toLong()
	}


    /**
     * Reuses convertView when the list offers one and inflates a new row only otherwise, so every
     * field the row shows must be set again on each call.
     */
    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View? {
        var vw = convertView
        if (vw == null) {
            vw = inflater.inflate(R.layout.rating_record_layout, parent, false)
        }
        if (vw == null) {
            return null
        }

        val name = vw.findViewById<TextView>(R.id.player_name)
        val image = vw.findViewById<AlphaImage>(R.id.image)
        val time = vw.findViewById<TextView>(R.id.time_text)
        val place = vw.findViewById<TextView>(R.id.place_text)

        // Ranks are one-based: index 0 shows "1", index 3 shows "4".
        place.text = (i + 1).toString()
        AlphaImage.setImage(image, items[i].user_data.avatar, 44f, 4)
        name.text = items[i].user_data.name
        // The time value is multiplied by 1000 and truncated to a Long before formatting, so a
        // time of 12.5 is passed as 12500.
        time.text = PuzzleUtils.formatClock((items[i].time * 1000).toLong())

        var type: Typeface = topTypeface

        // Every branch sets the typefaces, the place alpha and all three crown visibilities, so a
        // reused row never keeps the crown or styling of the rank it showed before.
        when (i) {
            0 -> {
                type = topTypeface
                place.typeface = type
                place.alpha = 1f
                name.typeface = type
                time.typeface = type
                vw.findViewById<ImageView>(R.id.crown_first).visibility = View.VISIBLE
                vw.findViewById<ImageView>(R.id.crown_second).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_third).visibility = View.GONE
            }
            1 -> {
                type = topTypeface
                place.typeface = type
                place.alpha = 1f
                name.typeface = type
                time.typeface = type
                vw.findViewById<ImageView>(R.id.crown_first).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_second).visibility = View.VISIBLE
                vw.findViewById<ImageView>(R.id.crown_third).visibility = View.GONE
            }
            2 -> {

                type = topTypeface
                place.typeface = type
                place.alpha = 1f
                name.typeface = type
                time.typeface = type
                vw.findViewById<ImageView>(R.id.crown_first).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_second).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_third).visibility = View.VISIBLE
            }
            else -> {

                // Covers every index from 3 up: the place number uses the regular font at 40%
                // opacity, and the name and time use the dim font.
                type = regularTypeface
                place.setTypeface(type)
                place.alpha = 0.4f
                name.setTypeface(dimTypeface)
                time.setTypeface(dimTypeface)
                vw.findViewById<ImageView>(R.id.crown_first).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_second).visibility = View.GONE
                vw.findViewById<ImageView>(R.id.crown_third).visibility = View.GONE
            }
        }

        return vw
    }


    /**
     * There is one row layout, so any recycled row can be handed back for any position.
     */
    override fun getViewTypeCount(): Int = 1


    override fun getItemViewType(i: Int): Int = 0
}
