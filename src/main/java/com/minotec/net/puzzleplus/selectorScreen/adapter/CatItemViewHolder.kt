/*
 * Looks up a list row's child views once at construction, so a RecyclerView adapter can bind them
 * without repeating findViewById calls. The leaderboard views are optional: layouts without a
 * leaders container leave both leader fields null.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class CatItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	val placeholder: ImageView = view.findViewById(R.id.placeholder)
	val name: TextView = view.findViewById(R.id.name)
	val img: AlphaImage = view.findViewById(R.id.img)
	val rot_icon: ImageView = view.findViewById(R.id.rot_icon)
	val diff: TextView = view.findViewById(R.id.diff_tf)
	val date: TextView = view.findViewById(R.id.date_tf)

	val leaders_cont: FrameLayout? =
		view.findViewById(R.id.leaders)
	/**
	 * Holds the avatars in fixed order 1 to 3, built only when the container exists.
	 */
	val leaders: List<AlphaImage>? =
		if (leaders_cont != null) listOf(view.findViewById(R.id.avatar1), view.findViewById(R.id.avatar2), view.findViewById(R.id.avatar3)) else null
}
