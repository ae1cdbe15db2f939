/*
 * Forwards every click to PackPreviewView.onButtonClick, along with the preview it was built for.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View

internal class PackPreviewClickListener(private val packView: PackPreviewView) :
    View.OnClickListener {
    override fun onClick(v: View) {
        PackPreviewView.onButtonClick(packView, v)
    }

}
