/*
 * Binds one swatch per game_theme colour and marks the selected one, tinting it with its shaded
 * colour and setting its marker's state by how light that colour is. Palette drives it through
 * update, and each swatch tap is passed back through onPick, which must be assigned before any
 * swatch is clicked.
 */
package com.minotec.net.puzzleplus.gameScreen.view.misc

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R

class PaletteAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var onPick: (Int) -> Unit

    private val density = context.resources.displayMetrics.density
    private val inflater = LayoutInflater.from(context)
    private val colors = context.resources.getIntArray(R.array.game_theme)

    var selected = 0
        private set

    var brightness = 0f
        private set

    override fun getItemCount(): Int {
        return colors.size
    }

    /**
     * Update the adapter to display correct color marking.
     */
    fun update(brightness: Float, selectedPos: Int) {
        val old = selected
        selected = selectedPos
        this.brightness = brightness

        // Rebinding both the old and the new position moves the marker. When the selection is
        // unchanged, only that position is rebound, for example to apply a new brightness.
        if (old != selected) {
            notifyItemChanged(old)
        }

        notifyItemChanged(selected)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        holder as ColorViewHolder

        holder.itemView.setOnClickListener { onPick(pos) }

        //
        // Layout
        //
        val f = holder.bg.parent as View
            // Margins are in dp scaled by density: the first swatch gets 24 dp on the left and the
            // rest 8 dp, and only the last gets 8 dp on the right. With density 2, the first has
            // 48 px on the left.
            f.layoutParams
                .let { it as FrameLayout.LayoutParams }
                .leftMargin = ((if (pos == 0) 24f else 8f) * density).toInt()
            f.layoutParams
                .let { it as FrameLayout.LayoutParams }
                .rightMargin = if (pos == colors.size - 1) (8 * density).toInt() else 0

        //
        // Color Marker
        //
        if (pos == selected) {
            val shadedColor = Palette.ShadeHelper.shadeColor(context, selected, brightness)

            holder.bg.setColorFilter(shadedColor, PorterDuff.Mode.MULTIPLY)

            holder.mark.visibility = View.VISIBLE

            // check whether the marked color is light
            val hsv = FloatArray(3)
            Color.colorToHSV(shadedColor, hsv)
            // Same 0.84 threshold as Palette.isBright; a light colour puts the marker into the
            // selected state.
            val isLight = hsv[2] > 0.84F

            // update marker visual
            holder.mark.setImageState(if (isLight) {
                intArrayOf(android.R.attr.state_selected)
            } else {
                intArrayOf(0)
            }, false)
        }
        else {
            holder.mark.visibility = View.INVISIBLE
            // Unselected swatches show the plain theme colour with no brightness applied.
            holder.bg.setColorFilter(colors[pos], PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.palette_color, parent, false)
        return ColorViewHolder(view)
    }

}
