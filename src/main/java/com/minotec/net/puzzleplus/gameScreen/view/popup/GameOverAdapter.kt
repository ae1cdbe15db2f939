/*
 * Fills a horizontal list of recommended images. onCreateViewHolder inflates each row, and
 * onBindViewHolder loads the image for the item's uid and shows its completion if there is one.
 * Taps on the image pass that uid to onClick.
 */
package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R

class GameOverAdapter(context: Context, val data: List<RecommImg>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Screen density, used to turn five density-independent pixels into pixels for the image load.
     */
    val dp = context.resources.displayMetrics.density

    var onClick: ((String) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates RecommImageViewHolder.
        with (holder as RecommImageViewHolder) {
            img.setOnClickListener { onClick?.invoke(data[position].uid) }
            //// image
            val url = "https://images.example/contentnp/${data[position].uid}/icon.jpg"
            img.load(url, 5 * dp)
            //// completed
            if (data[position].completed >= 0) {
                progress.visibility = View.VISIBLE
                progress.setProgress(data[position].completed, false)
            } else {
                progress.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_gameover_recomm, parent, false)
        return RecommImageViewHolder(view)
    }
}
