/*
 * Finishes a game preload started from HistoryFragment: it hides the spinner, clears
 * gamePreloading, turns list clicks back on and hands the loaded data to onPlay. The Boolean
 * argument is ignored.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.view.View

import com.minotec.net.puzzleplus.selectorScreen.model.HistoryModel

internal class PreloadGameCallback(
    private val preloader: View?,
    private val fragment: HistoryFragment,
    private val loadResult: HistoryModel.LoadResult
) : (Boolean?) -> Unit {
    override fun invoke(v: Boolean?) {
        preloader?.visibility = View.INVISIBLE
        fragment.gamePreloading = false
        fragment.adapter?.isClickable = true
        fragment.onPlay?.invoke(loadResult.data!!)
    }
}
