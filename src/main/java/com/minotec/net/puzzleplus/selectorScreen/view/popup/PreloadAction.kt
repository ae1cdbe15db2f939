/*
 * Forwards the given number to the view's preloadGameData.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

internal class PreloadAction(
    private val view: PackPreviewView
) : (Int) -> Unit {
    override fun invoke(v: Int) {
        view.preloadGameData(v)
    }
}
