/*
 * Fills the rows of an AdapterView with ranked board entries from data, one row per entry, indexed
 * by position. A recycled row is reused when one is passed in; otherwise item_blitz is inflated.
 * Each row shows a 1-based rank, an avatar, a name and a formatted time. The first three positions
 * get the black typeface and one of three background images, and every later row gets lighter
 * fonts and a faded rank. The three fonts are resolved once in the constructor and shared by all
 * rows.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.misc.Utils
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.BlitzFragment
import com.minotec.net.puzzleplus.view.AlphaImage

class BlitzTableAdapter(context: Context, table: BlitzFragment.Table, val data: List<GetBlitzBoardResponse.BoardItem>, i: Int) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Fonts are resolved once per adapter rather than per row; the !! throws at construction if a
     * font resource cannot be resolved.
     */
    private val latoBlack = ResourcesCompat.getFont(context, R.font.lato_black)!!
    private val latoBold = ResourcesCompat.getFont(context, R.font.lato_bold)!!
    private val latoRegular = ResourcesCompat.getFont(context, R.font.lato_regular)!!
    var totalPlayers = 0

    override fun getItem(i: Int): Any? { return null }
    /**
     * The row id is simply the position, so ids change if data is reordered.
     */
    override fun getItemId(i: Int): Long { return i.toLong() }
    /**
     * The row count comes from data, and getView reads data[i] directly for each position.
     */
    override fun getCount(): Int { return data.size }
    override fun getViewTypeCount(): Int { return 1 }
    override fun getItemViewType(i: Int): Int { return 0 }
    override fun isEnabled(i: Int): Boolean { return true }

    override fun getView(i: Int, row: View?, parent: ViewGroup): View? {
        var view = row
        // The row is inflated without attaching it to parent, because the AdapterView adds it
        // itself; a non-null row is a recycled view from an earlier position.
        if (view == null) view = inflater.inflate(R.layout.item_blitz, parent, false)
        if (view == null) return null
        val tvPosition = view.findViewById<TextView>(R.id.position_tv)
        val tvName = view.findViewById<TextView>(R.id.name_tv)
        val tvTime = view.findViewById<TextView>(R.id.time_tv)
        // The rank shown is one more than the position, so position 0 shows "1".
        tvPosition.text = (i+1).toString()
        val img = view.findViewById<AlphaImage>(R.id.holder)
        img.load(data[i].user_data.avatar, 44f)
        tvName.text = data[i].user_data.name
        // The time is multiplied by 1000 before the Long conversion, so a time of 12.5 reaches
        // getBlitzTimeStr as 12500.
        tvTime.text = Utils.getBlitzTimeStr((data[i].time * 1000).toLong())

        // Table item decoration
        when (i) {
            // Every branch sets all seven decorated properties, because a recycled row keeps the
            // fonts, alpha and backgrounds of whatever position it showed before.
            0 -> {
                tvPosition.typeface = latoBlack
                tvPosition.alpha = 1f
                tvName.typeface = latoBlack
                tvTime.typeface = latoBlack
                view.findViewById<ImageView>(R.id.bg1).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.bg2).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg3).visibility = View.GONE
            }
            1 -> {
                tvPosition.typeface = latoBlack
                tvPosition.alpha = 1f
                tvName.typeface = latoBlack
                tvTime.typeface = latoBlack
                view.findViewById<ImageView>(R.id.bg1).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg2).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.bg3).visibility = View.GONE
            }
            2 -> {
                tvPosition.typeface = latoBlack
                tvPosition.alpha = 1f
                tvName.typeface = latoBlack
                tvTime.typeface = latoBlack
                view.findViewById<ImageView>(R.id.bg1).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg2).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg3).visibility = View.VISIBLE
            }
            else -> {
                // Positions 3 and later use the bold rank at 40% opacity, regular fonts and no
                // background image.
                tvPosition.typeface = latoBold
                tvPosition.alpha = 0.4f
                tvName.typeface = latoRegular
                tvTime.typeface = latoRegular
                view.findViewById<ImageView>(R.id.bg1).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg2).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bg3).visibility = View.GONE
            }
        }
        return view
    }
}
