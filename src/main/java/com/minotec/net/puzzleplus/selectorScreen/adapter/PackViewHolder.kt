/*
 * Caches the child views of one list row, choosing which ones to look up from the integer view
 * type given at construction. Type 0 resolves the header widgets, type 1 resolves five image
 * holders, and every other type leaves all references null. Code that binds a row must therefore
 * null-check according to its type.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class PackViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder(view){
    // header
    val name: TextView?
    val free: FrameLayout?
    val removeBtn: Button?
    val premiumIcon: ImageView?

    // body
    val images: List<AlphaImage>?


    init {
        // Every branch assigns each val exactly once, as Kotlin requires for read-only properties
        // set in init.
        if(viewType == 0){
            // header
            images      = null
            name        = view.findViewById(R.id.name)
            free        = view.findViewById(R.id.free)
            removeBtn   = view.findViewById(R.id.remove_btn)
            premiumIcon = view.findViewById(R.id.premium_icon)
        }
        else if(viewType==1){
            // body
            val lay_images = listOf<ConstraintLayout>(
                    view.findViewById(R.id.img1),
                    view.findViewById(R.id.img2),
                    view.findViewById(R.id.img3),
                    view.findViewById(R.id.img4),
                    view.findViewById(R.id.img5))
            // Each slot holds its own view with the shared id holder, so the lookup runs inside
            // each slot to get five distinct images.
            images = listOf(lay_images[0].findViewById(R.id.holder),
                    lay_images[1].findViewById(R.id.holder),
                    lay_images[2].findViewById(R.id.holder),
                    lay_images[3].findViewById(R.id.holder),
                    lay_images[4].findViewById(R.id.holder))

            name        = null
            free        = null
            removeBtn   = null
            premiumIcon = null
        }else if(viewType == 2){
            // separator
            name        = null
            free        = null
            removeBtn   = null
            premiumIcon = null
            images      = null
        }else{
            // other view types
            name        = null
            free        = null
            removeBtn   = null
            premiumIcon = null
            images      = null
        }


    }
}
