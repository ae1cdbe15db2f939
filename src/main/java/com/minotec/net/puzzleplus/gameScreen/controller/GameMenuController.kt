/*
 * Handles the blitz menu's rows and its two confirm dialogs by changing GameActivity's views,
 * settings and drawer. Each toggle flips the live value on gameView or soundPlayer, copies it into
 * the menu row and gameSettings, then saves. The restart and exit rows place a ConfirmMenu as the
 * drawer's second tab and select tab 1. The nested listeners then act on confirm, or return the
 * drawer to tab 0 on refuse.
 */
package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.Gravity
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.BlitzMenu
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.ConfirmMenu
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette

// Handles actions chosen in the game menu (the blitz menu).
class GameMenuController(
    val activity: GameActivity
) : BlitzMenu.Listener {

    /**
     * Both zoom values are stored and saved before activity.applyZoom is called.
     */
    fun applyZoom(zoom: Float, zoomStep: Int) {
        val s = activity.gameSettings
        s.zoomStep = zoomStep
        s.zoom = zoom
        activity.saveSettings()
        activity.applyZoom()
    }

    override fun onBlink() {
        // Same toggle as the options menu, but this menu's blink row is index 2 and it casts
        // gameMenu to BlitzMenu.
        activity.gameView?.blink = !activity.gameView!!.blink
        val settingsMenu = activity.gameMenu as BlitzMenu
        // A null gameView makes the safe-call assignment above skip its right side, so `!!` never
        // throws. The row and the setting then fall back to true.
        settingsMenu.blink = activity.gameView?.blink ?: true
        settingsMenu.updateItem(2)
        activity.gameSettings.blink = activity.gameView?.blink ?: true
        activity.saveSettings()
    }

    /**
     * Shows the restart confirmation as drawer tab 1. Its result is handled by
     * GameMenuCloseListener.
     */
    override fun onShowRestart() {
        val l = activity.resources
        val d = ConfirmMenu(l.getText(R.string.title_hint_menu).toString(),
            l.getText(R.string.warnmsg_hint_menu).toString(), l.getText(R.string.ok).toString())
        d.listener = GameMenuCloseListener(activity)
        activity.binding.drawerMenu.setTab2(d)
        activity.binding.drawerMenu.selectTab(1, true)
    }

    override fun onShowExit() {
        val l = activity.resources
        val d = ConfirmMenu(l.getText(R.string.menu_about).toString(),
            l.getText(R.string.about_msg).toString(), l.getText(R.string.confirm_in_about).toString())
        d.listener = GameMenuHelpListener(activity)
        activity.binding.drawerMenu.setTab2(d)
        activity.binding.drawerMenu.selectTab(1, true)
    }

    override fun onSound() {
        activity.soundPlayer?.muted = !activity.soundPlayer!!.muted
        val settingsMenu = activity.gameMenu as BlitzMenu
        // A null soundPlayer skips the toggle and reads as muted through `?: true`, so the row and
        // the setting show sound off.
        settingsMenu.sound = !(activity.soundPlayer?.muted ?: true)
        settingsMenu.updateItem(1)
        activity.gameSettings.sound = !(activity.soundPlayer?.muted ?: true)
        activity.saveSettings()
    }

    override fun onBg(bg: Int, brightness: Float) {
        activity.gameSettings.bg = bg
        activity.gameSettings.brightness = brightness
        // The colour is recomputed from the pair just stored and applied to gameView at once,
        // before the save.
        activity.gameView?.bgColor = Palette.computeColor(activity, bg, brightness)
        activity.saveSettings()
    }

    /**
     * Confirm handler for the restart dialog. It restarts with false and closes the right-hand
     * drawer, while refusing returns to tab 0.
     */
    class GameMenuCloseListener(
        val activity: GameActivity
    ) : ConfirmMenu.Listener {
        override fun onConfirm() {
            activity.restartGame(false)
            activity.binding.sideDrawer.closeDrawer(Gravity.END)
        }
        override fun onRefuse() {
            activity.binding.drawerMenu.selectTab(0, true)
        }
    }

    class GameMenuHelpListener(
        val activity: GameActivity
    ) : ConfirmMenu.Listener {
        override fun onConfirm() {
            // Ends the game first (an unfinished board leaves the screen), then resets to tab 0 so
            // the drawer reopens on the menu, then closes the drawer.
            activity.finishGame(null)
            activity.binding.drawerMenu.selectTab(0, true)
            activity.binding.sideDrawer.closeDrawer(Gravity.END)
        }

        override fun onRefuse() {
            activity.binding.drawerMenu.selectTab(0, true)
        }
    }
}
