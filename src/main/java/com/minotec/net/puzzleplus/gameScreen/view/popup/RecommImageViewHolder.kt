/*
 * Holds a row's image and progress views, looked up once when the holder is created, so binding a
 * row needs no more searches by id.
 */
package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.LevelProgress
import com.minotec.net.puzzleplus.view.AlphaImage

class RecommImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val img: AlphaImage
    val progress: LevelProgress
    init {
        img = view.findViewById(R.id.img)
        progress = view.findViewById(R.id.progress)
    }
}
