/*
 * Fills a game-over popup with results once they arrive, and can be passed wherever a
 * `(List<Result>?) -> Unit` callback is expected. It always hides the progress bar first. A null
 * or empty list only shows the empty view. Otherwise it configures the list found inside
 * `popup.popupView` as a horizontal, snapping list, then gives the results to a `GameOverAdapter`
 * on the `recyclerView` passed in. Clicks on that adapter go to the popup state's `onItemClick`.
 */
package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.PagerSnapHelper as ItemSnapHelper
import com.minotec.net.puzzleplus.selectorScreen.misc.DividerDecorator

class GameOverResultsBinder<Result : Any>(
    private val rootView: View,
    private val progressBar: ProgressBar,
    private val emptyView: TextView,
    private val recyclerView: RecyclerView,
    private val popup: GameOverPopup.GameOverPopupState<Result>
) : (List<Result>?) -> Unit {
    override fun invoke(result: List<Result>?) {
        progressBar.visibility = View.INVISIBLE
        // Null and empty lists are handled alike, and no adapter is set in either case.
        if (result.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            // 1. Configure Layout Manager and Decoration if the popup view is ready
            val view = popup.popupView
            // While `popupView` is still null, the layout setup is skipped, but the adapter below
            // is still attached.
            if (view != null) {
                // Resource id of the popup's results list
                val rv = view.findViewById<RecyclerView>(2131362169)
                val density = view.context.resources.displayMetrics.density

                rv.layoutManager = LinearLayoutManager(
                    view.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                rv.itemAnimator = DefaultItemAnimator()
                rv.setItemViewCacheSize(0)
                rv.setHasFixedSize(true)

                // Keeps the spacing between items.
                val padding = (16 * density).toInt()
                rv.addItemDecoration(
                    DividerDecorator(
                        padding,
                        padding,
                        padding,
                        0
                    )
                )
                // Snaps items into place while scrolling.
                ItemSnapHelper().attachToRecyclerView(rv)
            }

            // 2. Set the adapter
            @Suppress("UNCHECKED_CAST")
            val adapter = GameOverAdapter(rootView.context, result as List<RecommImg>)
            recyclerView.adapter = adapter
            // `onClick` is assigned after the adapter is attached, so the adapter reads it when a
            // click happens, not when it is built.
            adapter.onClick = popup.onItemClick
        }
    }
}
