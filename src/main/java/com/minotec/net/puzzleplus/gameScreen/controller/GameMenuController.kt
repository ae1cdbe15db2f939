package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.Gravity
import com.minotec.net.puzzleplus.R
import app.ui.callbacks.ConfirmDialogFragment
import app.ui.callbacks.SettingsFragment

// Handles actions chosen in the game menu.
class GameMenuController(
    val activity: GameActivity
) {

    fun applyZoom(zoom: Float, zoomStep: Int) {
        val s = activity.gameSettings
        s.zoomStep = zoomStep
        s.zoom = zoom
        activity.saveSettings()
        activity.applyZoom()
    }

    fun toggleBlink() {
        // Same toggle as the options menu, but this menu's blink row is index 2 and it casts
        // gameMenu to SettingsFragment.
        activity.gameView?.blink = !activity.gameView!!.blink
        val settingsMenu = activity.gameMenu as SettingsFragment
        settingsMenu.blinkEnabled = activity.gameView?.blink ?: true
        settingsMenu.updateItem(2)
        activity.gameSettings.blink = activity.gameView?.blink ?: true
        activity.saveSettings()
    }

    /**
     * The help dialog gets the close listener: confirming restarts the game and closes the drawer,
     * refusing returns to tab 0.
     */
    fun showHelpTab() {
        val l = activity.resources
        val d = ConfirmDialogFragment(l.getText(R.string.title_hint_menu).toString(),
            l.getText(R.string.warnmsg_hint_menu).toString(), l.getText(R.string.ok).toString())
        d.listener = GameMenuCloseListener(activity)
        activity.binding.drawerMenu.setTab2(d)
        activity.binding.drawerMenu.selectTab(1, true)
    }

    /**
     * The about dialog gets the help listener, so confirming finishes the game rather than
     * restarting it.
     */
    fun showAboutTab() {
        val l = activity.resources
        val d = ConfirmDialogFragment(l.getText(R.string.menu_about).toString(),
            l.getText(R.string.about_msg).toString(), l.getText(R.string.confirm_in_about).toString())
        d.listener = GameMenuHelpListener(activity)
        activity.binding.drawerMenu.setTab2(d)
        activity.binding.drawerMenu.selectTab(1, true)
    }

    fun toggleSound() {
        activity.soundPlayer?.muted = !activity.soundPlayer!!.muted
        val settingsMenu = activity.gameMenu as SettingsFragment
        settingsMenu.soundEnabled = !(activity.soundPlayer?.muted ?: true)
        // The sound row is index 1 in this menu and index 2 in the options menu.
        settingsMenu.updateItem(1)
        activity.gameSettings.sound = !(activity.soundPlayer?.muted ?: true)
        activity.saveSettings()
    }

    class GameMenuCloseListener(
        val activity: GameActivity
    ) : ConfirmDialogFragment.ConfirmListener {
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
    ) : ConfirmDialogFragment.ConfirmListener {
        override fun onConfirm() {
            // Ends the game first, then resets to tab 0 so the drawer reopens on the menu, then
            // closes the drawer.
            activity.finishGame(null)
            activity.binding.drawerMenu.selectTab(0, true)
            activity.binding.sideDrawer.closeDrawer(Gravity.END)
        }

        override fun onRefuse() {
            activity.binding.drawerMenu.selectTab(0, true)
        }
    }
}
