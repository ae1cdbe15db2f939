/*
 * Holds the background and selection-mark image views of one palette swatch, looked up once when
 * the holder is created.
 */
package com.minotec.net.puzzleplus.gameScreen.view.misc

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R

/**
 * Viewholder implementation for ColorAdapter
 */
class ColorViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val bg: ImageView = itemView.findViewById(R.id.bg)
    val mark: ImageView = itemView.findViewById(R.id.mark)
}
