package com.minotec.net.puzzleplus.gameScreen.view.menu.fragment

import android.view.View
import android.widget.AdapterView

/**
 * Row clicks of the blitz menu: 1 sound, 2 blink, 3 restart, 4 exit, in the order BlitzMenu
 * binds its rows; the progress row and the palette take no click.
 */
class MainMenuItemClickListener(private val menu: BlitzMenu) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 and positions past 4 do nothing. If BlitzMenu's rows are reordered, these
        // numbers must follow.
        when (position) {
            1 -> menu.listener?.onSound()
            2 -> menu.listener?.onBlink()
            3 -> menu.listener?.onShowRestart()
            4 -> menu.listener?.onShowExit()
        }
    }
}
