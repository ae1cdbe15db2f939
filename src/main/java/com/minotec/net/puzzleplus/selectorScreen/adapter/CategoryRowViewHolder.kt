/*
 * Looks up a category row's views. It treats icon, title and inner list as optional, but requires
 * the action button to be present.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R

class CategoryRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView? = view.findViewById(R.id.icon)
    val text: TextView? = view.findViewById(R.id.title)
    val seeAll: Button = view.findViewById(R.id.btn_action)
    val list: RecyclerView? = view.findViewById(R.id.row_list)
}
