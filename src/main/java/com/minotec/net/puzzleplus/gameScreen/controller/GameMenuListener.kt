/*
 * Handles the rows of the game screen's options menu, acting on GameActivity and the MainMenu it
 * was given. Blink, frame lock and sound flip the live value on gameView or soundPlayer, copy it
 * into the menu row by index and into gameSettings, then save. Preview instead keeps its state on
 * the menu and only passes it to gameView. Other rows close the drawer, switch to the drawer's
 * second tab, open a feedback popup, or launch the coroutine that leaves the screen.
 */
package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.Gravity
import androidx.lifecycle.coroutineScope
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.FeedbackPopup
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.MainMenu
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.net.URLEncoder

class GameMenuListener(
    val activity: GameActivity,
    val menu: MainMenu
) : MainMenu.Listener {

    fun closeMenu() { activity.restartGame(false) }

    /**
     * Dismisses the drawer and resumes play rather than showing anything new.
     */
    override fun onHtp() {
        activity.binding.sideDrawer.closeDrawer(Gravity.END)
        activity.resumeGame()
    }

    /**
     * Finds the drawer menu by id inside the side drawer and selects tab 1, where the confirm
     * dialog sits.
     */
    override fun onShowRestart() {
        activity.binding.sideDrawer.findViewById<TwoFragmentDrawerMenu>(R.id.game_drawer_menu)
            .selectTab(1, true)
    }

    override fun onBlink() {
        // If gameView is null this assignment is skipped without throwing, and the row and setting
        // below default to true.
        activity.gameView?.blink = !activity.gameView!!.blink
        val optionsMenu = activity.gameMenu as MainMenu
        optionsMenu.blink = activity.gameView?.blink ?: true
        optionsMenu.updateItem(3)
        activity.gameSettings.blink = activity.gameView?.blink ?: true
        activity.saveSettings()
    }

    fun applyZoom(zoom: Float, zoomStep: Int) {
        val s = activity.gameSettings
        s.zoomStep = zoomStep
        s.zoom = zoom
        activity.saveSettings()
        activity.applyZoom()
    }

    override fun onFrameLock() {
        activity.gameView?.frameLock = !activity.gameView!!.frameLock
        val optionsMenu = activity.gameMenu as MainMenu
        optionsMenu.frameLock = activity.gameView?.frameLock ?: true
        val isHighFrameRate = AppData.instance.isTablet
        // The frame-lock row sits at index 5 on a tablet, whose menu has the preview-type row, and
        // at 4 otherwise, as MainMenu lays it out.
        optionsMenu.updateItem(if (isHighFrameRate) 5 else 4)
        activity.gameSettings.frameLock = activity.gameView?.frameLock ?: true
        activity.saveSettings()
    }

    override fun onSound() {
        activity.soundPlayer?.muted = !activity.soundPlayer!!.muted
        val optionsMenu = activity.gameMenu as MainMenu
        optionsMenu.sound = !(activity.soundPlayer?.muted ?: true)
        // Row 2 is the sound row. A null soundPlayer counts as muted, so sound is stored as false.
        optionsMenu.updateItem(2)
        activity.gameSettings.sound = !(activity.soundPlayer?.muted ?: true)
        activity.saveSettings()
    }

    override fun onFeedback() {
        activity.binding.sideDrawer.closeDrawers()
        val payload = activity.gameView?.getGamePayload()
        var url = FeedbackPopup.getScreenPayload(activity)
        // Difficulty and game payload are appended URL-encoded to the screen payload; a null
        // payload is written as the text "null".
        url += URLEncoder.encode("\ngame:\n diff:" + activity.gameData.save.diff + "\n" + payload)
        val d = FeedbackPopup(activity.lifecycle.coroutineScope, url)
        d.show(activity.supportFragmentManager, "feedback")
    }

    /**
     * Preview lives on menu, not on gameView's saved settings, so it is never written by
     * saveSettings. Row 4 is its row.
     */
    override fun onPreviewType() {
        menu.preview = !menu.preview
        menu.updateItem(4)
        activity.gameView?.preview = menu.preview
    }

    // Leaves the screen as the back button does.
    override fun onExit() {
        activity.lifecycleScope.launch { LeaveGameScreenCoroutine(activity, true).run() }
    }

    /**
     * Both values are stored, the colour is recomputed by Palette and applied at once, then
     * settings are saved.
     */
    override fun onBg(color: Int, lightness: Float) {
        activity.gameSettings.bg = color
        activity.gameSettings.brightness = lightness
        activity.gameView?.bgColor = Palette.computeColor(activity, color, lightness)
        activity.saveSettings()
    }
}
