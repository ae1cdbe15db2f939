/*
 * Tracks play time for a puzzle session and fetches related images for the game screen. Saved time
 * in gameData.save.timeSpent is in milliseconds. The running session adds (now - sessionStartTime)
 * / 1,000,000, which is folded into the save on pause or finish. Network and database work runs on
 * the IO dispatcher in viewModelScope, and callbacks run on the main thread.
 */
package com.minotec.net.puzzleplus.gameScreen.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.minotec.net.puzzleplus.gameScreen.view.popup.RecommImg
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.NetworkManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameModel(): ViewModel() {

    var finished = false        // when set to true, adds the current session time to the save
        set(value) {
            field = value
            if (value) {
                // Converts nanoseconds to milliseconds: 2.5 s elapsed is 2,500,000,000 / 1,000,000
                // = 2500 ms.
                val timeSpent = (System.nanoTime() - sessionStartTime) / 1000000
                gameData.save.timeSpent += timeSpent
            }
        }

    var paused = false          // true if game is paused
    var sessionStartTime = System.nanoTime()

    var gameData: GameDataLoader.GameData

    init {
        // Take the game data prepared by the loader and clear it there
        gameData = GameDataLoader.gameDataForGameScreen!!
        GameDataLoader.gameDataForGameScreen = null
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------

    fun getTimeSpent(): Long {
        // While running, the unsaved session time is added live; once paused or finished it is
        // already in the save, so adding it here would count it twice.
        return if ((!paused && !finished))
            gameData.save.timeSpent + (System.nanoTime() - sessionStartTime) / 1000000
        else gameData.save.timeSpent
    }

    fun pause() {
        // Skipped when already paused or finished, so the same elapsed span is not added to the
        // save again.
        if (!paused && !finished) {
            val timeSpent = (System.nanoTime() - sessionStartTime) / 1000000
            gameData.save.timeSpent += timeSpent
            paused = true
        }
    }

    fun getRecommended(callback: (List<RecommImg>?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the first returned pack is used below.
            val result = NetworkManager.getRecomms(listOf(gameData.save.imgId), true, 5)
            if (result.error == null) {
                val imgs = mutableListOf<RecommImg>()
                if (result.packs.isNotEmpty()) {
                    result.packs[0].imgs.forEach {img ->
                        val uid = img.uid
                        // Looks up the save with the current difficulty and rotation, so the
                        // completion value matches these settings.
                        val saveHeader = JigsawDatabase(null).savesDao().findSaveHeader(uid, gameData.save.diff, gameData.save.rotate)
                        if (saveHeader != null) {
                            imgs.add(RecommImg(img.uid, saveHeader.completed))
                        } else
                            // -1 marks an image without a save
                            imgs.add(RecommImg(img.uid, -1f))
                    }
                }
                // An empty list means no packs came back; null is passed only when the request
                // reports an error.
                withContext(Dispatchers.Main) {
                    callback(imgs)
                }

            } else
                withContext(Dispatchers.Main) {
                    callback(null)
                }
        }
    }

    fun restart(uid: String, clb: (Boolean)->Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val changed = GameDataLoader.Loader().changeImage(gameData, uid)
            withContext(Dispatchers.Main) {
                if (changed) {
                    // The new image starts a fresh session; a fully completed save is marked
                    // finished at once, which stops the live timer in getTimeSpent.
                    sessionStartTime = System.nanoTime()
                    finished = gameData.save.completed == 1f
                }
                clb(changed)
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
}
