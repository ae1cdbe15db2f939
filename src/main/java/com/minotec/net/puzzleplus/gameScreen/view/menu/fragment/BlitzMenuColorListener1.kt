/*
 * Forwards a palette color pick to a BlitzMenu, storing bg and brightness and notifying its
 * listener.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.fragment

class BlitzMenuColorListener1(private val menu: BlitzMenu) :
    (Int, Float) -> Unit {
    override fun invoke(color: Int, br: Float) {
        with (menu) {
            bg = color
            brightness = br
            listener?.onBg(color, br)
        }
    }
}
