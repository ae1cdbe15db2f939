/*
 * Shows the game background palette colors as a horizontal list of tinted swatches and marks the
 * selected one. curColor and brightness hold the selection; a tap on a swatch goes through
 * setColor, which rebinds the affected rows, and then invokes onColor.
 */
package com.minotec.net.puzzleplus.gameScreen.view.misc

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R

/**
 * Adapter for game background palette colors
 */
class ColorAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val colors: IntArray = context.resources.getIntArray(R.array.gameBgColors)
    val dp = context.resources.displayMetrics.density
    /**
     * Position in colors of the selected swatch, not a color value.
     */
    var curColor: Int = 0
    var brightness = 0f

    /**
     * Invoked only after a tap has updated the selection; calling setColor directly does not
     * invoke it.
     */
    var onColor: (() -> Unit)? = null

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ColorViewHolder
        holder.itemView.setOnClickListener {
            // A tap changes only the selected position and keeps the current brightness.
            setColor(position, brightness)
            onColor?.invoke()
        }
        // The first swatch gets a 24 dp left margin and the others 8 dp, and only the last gets an
        // 8 dp right margin, padding both ends of the list.
        with(holder.bg.parent as View) {
            (layoutParams as FrameLayout.LayoutParams).leftMargin =
                (if (position == 0) dp * 24 else dp * 8).toInt()
            (layoutParams as FrameLayout.LayoutParams).rightMargin =
                if (position == colors.size - 1) (8 * dp).toInt() else 0
        }
        if (position == curColor) {
            // Only the selected swatch is tinted with the brightness-adjusted color; the other
            // swatches use their raw palette entry.
            val color = Palette.computeColor(context, curColor, brightness)
            holder.bg.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            holder.mark.visibility = View.VISIBLE
            // The mark's drawable state depends on whether the tinted color counts as bright.
            holder.mark.setImageState(
                if (Palette.isBright(color)) {
                    intArrayOf(android.R.attr.state_selected)
                } else {
                    intArrayOf(0)
                }, false
            )
        } else {
            holder.mark.visibility = View.INVISIBLE
            holder.bg.setColorFilter(colors[position], PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_palette_color, parent, false)
        return ColorViewHolder(view)
    }

    /**
     * newColor: position of color
     */
    fun setColor(newColor: Int, newBrightness: Float) {
        val beforeColor = curColor
        curColor = newColor
        brightness = newBrightness
        // Rebinding the old position clears its mark; if the position is unchanged, one rebind
        // covers the brightness change.
        if (beforeColor != newColor) {
            notifyItemChanged(beforeColor)
        }
        notifyItemChanged(curColor)
    }
}
