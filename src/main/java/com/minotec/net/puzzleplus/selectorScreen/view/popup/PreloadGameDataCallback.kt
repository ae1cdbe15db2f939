/*
 * Passes a model load result to the view's displayResults through runOnUiThread. That call runs it
 * at once on the UI thread and posts it from any other thread.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import com.minotec.net.puzzleplus.selectorScreen.model.PackPreviewModel

internal class PreloadGameDataCallback(
    private val activity: Activity,
    private val view: PackPreviewView
) : (PackPreviewModel.LoadResult) -> Unit {
    override fun invoke(result: PackPreviewModel.LoadResult) {
        activity.runOnUiThread { view.displayResults(result, activity) }
    }
}
