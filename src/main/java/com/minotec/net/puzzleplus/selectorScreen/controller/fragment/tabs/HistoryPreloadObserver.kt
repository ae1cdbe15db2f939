/*
 * Handles one HistoryModel load result for HistoryFragment. On the first value it removes the
 * LiveData's observers for the fragment's view lifecycle. On success it shows a full-screen ad
 * through FSAdManager with a PreloadGameCallback that holds the result; on error it shows a toast
 * and makes the fragment's adapter clickable again.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.selectorScreen.model.HistoryModel

class HistoryPreloadObserver(
    private val data: LiveData<HistoryModel.LoadResult>,
    private val fragment: HistoryFragment,
    private val context: Context,
    private val view : View
) : Observer<HistoryModel.LoadResult> {

    override fun onChanged(loadResult: HistoryModel.LoadResult) {
        data.removeObservers(fragment.viewLifecycleOwner)
        val errorMsg = loadResult.errorMsg

        if (errorMsg == null)
            FSAdManager.loadAndShow(fragment.requireActivity(), PreloadGameCallback(view, fragment, loadResult))
        else {
            Toast.makeText(context, "error\n$errorMsg", Toast.LENGTH_LONG).show()
            fragment.adapter?.isClickable = true
        }
    }
}
