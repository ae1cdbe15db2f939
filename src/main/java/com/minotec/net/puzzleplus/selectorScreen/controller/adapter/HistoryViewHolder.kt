/*
 * Holds the widgets of one history row, looked up once when the holder is created. For type 0 it
 * gathers the thumbnail, piece-count text, date text, rotation icon and checkbox from each of up
 * to five slot views in the body layout. For every other type, images is null, and HistoryAdapter
 * uses that null to skip slot binding.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class HistoryViewHolder(v: View, i: Int): RecyclerView.ViewHolder(v) {
    val images: List<HistoryImage>?

    data class HistoryImage(val image: AlphaImage, val diff: TextView, val date: TextView, val rotIcon: ImageView, val cb: ImageView)

    init {
        when(i) {
            0 -> images = listOf(
                R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5
            ).mapNotNull { v.findViewById<View>(it) }.map {
                val ahl = it.findViewById<AlphaImage>(R.id.holder)
                val df = it.findViewById<TextView>(R.id.diff_tf)
                val da = it.findViewById<TextView>(R.id.date_tf)
                val ri = it.findViewById<ImageView>(R.id.rot_icon)
                val cb = it.findViewById<ImageView>(R.id.cb)
                HistoryImage(ahl, df, da, ri, cb)
            }.toList()
            1 -> images = null
            2 -> images = null
            else -> images = null
        }
    }
}
