/*
 * Finds the five image cells of a row layout, each with an image and a checkbox, and wires each
 * image's click to onClick with the row's adapter position and the column index. Cells whose
 * container is missing are skipped, but the column index still refers to the id's place in the
 * list.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class UserImagesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    data class UserImage(val image: AlphaImage, val checkbox: ImageView)
    val images: List<UserImage> = listOf(R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5).let {
        val out = mutableListOf<UserImage>()
        for (i in it.indices) {
            view.findViewById<View>(it[i])?.let { cont ->
                val img = cont.findViewById<AlphaImage>(R.id.image)
                // onClick is read when the click happens, so the adapter can assign it after
                // construction.
                img.setOnClickListener { onClick?.invoke(adapterPosition, i) }
                out.add(
                    UserImage(
                        img,
                        cont.findViewById<ImageView>(R.id.cb_icon)
                    )
                )
            }

        }
        return@let out.toList()
    }

    var onClick: ((Int, Int) -> Unit)? = null

}
