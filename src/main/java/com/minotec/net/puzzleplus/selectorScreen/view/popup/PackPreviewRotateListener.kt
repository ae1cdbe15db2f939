/*
 * Toggles the preview's rotation setting. It flips state.rotate, rewrites the rotation button
 * label with the on or off text, and then asks the view to recompute its progress.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import android.widget.Button
import com.minotec.net.puzzleplus.R

internal class PackPreviewRotateListener(private val state: PackPreviewView.State,
                                         private val button: Button?,
                                         private val packView: PackPreviewView): View.OnClickListener {

    override fun onClick(v: View) {
        // The state is flipped before the label is chosen, so the label shows the new value.
        state.rotate = !state.rotate
        // The rotation label contains a "_state_" placeholder for the on/off text
        if (state.rotate) {
            // When button is null, only the state and the progress change.
            button?.text = packView.resources.getString(R.string.rotation)
                .replace("_state_", packView.resources.getString(R.string.on))
        } else {
            button?.text = packView.resources.getString(R.string.rotation)
                .replace("_state_", packView.resources.getString(R.string.off))
        }
        // Progress is recomputed on every toggle, in both directions.
        packView.updateProgress()
    }

}
