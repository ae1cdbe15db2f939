package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.Gravity
import androidx.lifecycle.coroutineScope
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import app.selector.fragment.FeedbackPopup
import app.ui.callbacks.OptionsFragment
import java.net.URLEncoder

class GameMenuListener(
    val activity: GameActivity,
    val menu: OptionsFragment
) : OptionsFragment.OptionListener {

    override fun closeMenu() { activity.restartGame(false) }

    override fun closeDrawer() {
        activity.binding.sideDrawer.closeDrawer(Gravity.END)
        activity.resumeGame()
    }

    override fun selectMenuTab() {
        activity.binding.sideDrawer.findViewById<TwoFragmentDrawerMenu>(R.id.game_drawer_menu)
            .selectTab(1, true)
    }

    override fun toggleBlink() {
        // Throws if gameView is null, so the later elvis defaults to true only if it turns null
        // midway.
        activity.gameView?.blink = !activity.gameView!!.blink
        val optionsMenu = activity.gameMenu as OptionsFragment
        // The menu flag, stored setting and view all take the same value before saving.
        optionsMenu.blinkEnabled = activity.gameView?.blink ?: true
        optionsMenu.updateItem(3)
        activity.gameSettings.blink = activity.gameView?.blink ?: true
        activity.saveSettings()
    }

    override fun applyZoom(zoom: Float, zoomStep: Int) {
        val s = activity.gameSettings
        s.zoomStep = zoomStep
        s.zoom = zoom
        activity.saveSettings()
        activity.applyZoom()
    }

    override fun toggleFrameLock() {
        activity.gameView?.frameLock = !activity.gameView!!.frameLock
        val optionsMenu = activity.gameMenu as OptionsFragment
        optionsMenu.frameLockEnabled = activity.gameView?.frameLock ?: true
        val isHighFrameRate = AppData.instance.isTablet
        // The frame-lock row sits at index 5 on a tablet, whose menu has the preview-type row, and
        // at 4 otherwise, as MainMenu lays it out.
        optionsMenu.updateItem(if (isHighFrameRate) 5 else 4)
        activity.gameSettings.frameLock = activity.gameView?.frameLock ?: true
        activity.saveSettings()
    }

    override fun toggleSound() {
        // Sound enabled is the inverse of muted, and a missing player would already have thrown
        // here.
        activity.soundPlayer?.muted = !activity.soundPlayer!!.muted
        val optionsMenu = activity.gameMenu as OptionsFragment
        optionsMenu.soundEnabled = !(activity.soundPlayer?.muted ?: true)
        optionsMenu.updateItem(2)
        activity.gameSettings.sound = !(activity.soundPlayer?.muted ?: true)
        activity.saveSettings()
    }

    override fun sendFeedback() {
        activity.binding.sideDrawer.closeDrawers()
        val payload = activity.gameView?.gamePayload
        var url = FeedbackPopup.baseUrl(activity)
        // Difficulty and game payload are appended URL-encoded to the feedback base URL; a null
        // payload is written as the text "null".
        url += URLEncoder.encode("\ngame:\n diff:" + activity.gameData.save.diff + "\n" + payload)
        val d = FeedbackPopup(activity.lifecycle.coroutineScope, url)
        d.show(activity.supportFragmentManager, "feedback")
    }
}
