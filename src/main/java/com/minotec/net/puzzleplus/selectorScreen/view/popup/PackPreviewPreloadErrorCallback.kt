/*
 * On a preload error, calls preloadGameData on the view again with the error code.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

internal class PackPreviewPreloadErrorCallback(private val view: PackPreviewView) : (Int) -> Unit {
    override fun invoke(errorCode: Int) {
        view.preloadGameData(errorCode)
    }

}
