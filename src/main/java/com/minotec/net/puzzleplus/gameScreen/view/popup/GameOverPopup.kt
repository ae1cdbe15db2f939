package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.misc.ItemSnapHelper
import com.minotec.net.puzzleplus.view.Popup

/**
 * Shows recommended images after a game; a null list shows the status text instead of the list.
 */
class GameOverPopup(context: Context, val uids: List<RecommImg>?) : Popup(context) {
    val list: RecyclerView
    val statusTf: TextView

    var onLoad: ((String) -> Unit)? = null

    init {
        setLayout(R.layout.popup_gameover)

        list = view.findViewById(R.id.list)
        statusTf = view.findViewById(R.id.status_tf)

        statusTf.visibility = View.INVISIBLE

        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        list.itemAnimator = DefaultItemAnimator()

        // No offscreen view cache, so every item scrolled back into view is rebound.
        list.setItemViewCacheSize(0)

        list.setHasFixedSize(true)

        ItemSnapHelper().attachToRecyclerView(list)
    }

    /**
     * onLoad is read here rather than in init, so it must be assigned before the popup starts.
     */
    override fun onStart() {
        if (uids != null) {
            val adapter = GameOverAdapter(context, uids)
            list.adapter = adapter
            adapter.onClick = onLoad
        } else {
            statusTf.visibility = View.VISIBLE
        }
    }
}
