/*
 * Tracks play time for one puzzle session and runs the loading, completion-marking and restart
 * work for it. On construction it takes the GameData left pending in DownloadModels and clears
 * that slot. Elapsed time is the saved timeSpent plus the interval running since startTime. pause
 * and setHidden fold that interval into timeSpent and freeze the clock, and restart resets
 * startTime. Loading switches to the IO dispatcher, and the completion and restart callbacks are
 * posted on Main.
 */
package app.game.model

import android.content.Context

import androidx.lifecycle.ViewModel

import app.blitz2.ServerApi
import app.callbacks.GameResultHandler
import app.callbacks.ListUpdateCallback
import app.callbacks.ResponseDispatcher
import app.callbacks.ResultDispatcher

import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.DownloadModels.DownloadRequest
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData.DownloadType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class GameModel : ViewModel() {
    private var startTime : Long = 0L
    private var paused = false
    private var hidden = false
    val gameData: GameData

    init {
        startTime = System.nanoTime()
        // The !! throws if no pending data was set before this model is created.
        gameData = DownloadModels.pendingGameData!!
        // Clearing the slot hands each pending GameData to a single model.
        DownloadModels.pendingGameData = null
    }

    fun getElapsedTime() : Long {
        // While frozen, timeSpent already holds the last interval. When running, 5000 ms saved
        // plus 2 s since startTime gives 7000.
        return if(paused||hidden) gameData.save.timeSpent
        else gameData.save.timeSpent + (System.nanoTime() - startTime) / 1000000
    }

    fun pause() {
        // Returning early keeps the same interval from being added twice.
        if(paused||hidden) return
        // Nanoseconds divided by 1,000,000 gives milliseconds, so 2,500,000,000 ns becomes 2500
        // ms.
        val elapsedTime = (System.nanoTime() - startTime) / 1000000
        gameData.save.timeSpent += elapsedTime
        paused = true
    }

    fun setHidden(hide: Boolean) {
        // Hiding folds the running interval into timeSpent; unhiding restarts startTime.
        if (hide && !hidden && !paused) {
            val elapsedTime = (System.nanoTime() - startTime) / 1000000
            gameData.save.timeSpent += elapsedTime
        } else if (!hide && hidden) {
            startTime = System.nanoTime()
        }
        hidden = hide
    }

    suspend fun loadNewGame(cols: Int, rows: Int, callback: ResponseDispatcher, galImgId: String, context: Context, progressListener: ResultDispatcher) {
        val req = DownloadRequest()
        req.type = DownloadType.GALLERY
        req.cols = cols
        req.rows = rows
        // Exceptions and OutOfMemoryError become a LoadResult, so the callback is reached even
        // when loading fails.
        val res = coroutineScope {
            try {
                delay(100)
                val gameData = withContext(Dispatchers.IO) {
                    req.loadGameData(galImgId, context, progressListener)
                }
                if(gameData!=null) {
                    LoadResult(gameData, null)
                } else LoadResult(null, "unknown loading error")
            } catch (err: Exception) {
                // localizedMessage can be null, so a failure may carry no message.
                LoadResult(null, err.localizedMessage)
            } catch (err: OutOfMemoryError) {
                LoadResult(null, err.localizedMessage)
            }
        }
        // The callback runs on the caller's dispatcher, not switched to Main.
        callback.invoke(res)
    }

    suspend fun markGalCompleted(galImgId : String, listener: ListUpdateCallback) {
        val response = ServerApi.markGalImage(galImgId)
        withContext(Dispatchers.Main) {
            // The listener receives only whether the server returned no error.
            listener.invoke(response.error==null)
        }
    }

    suspend fun restart(galImgId : String, handler: GameResultHandler) {
        val res = DownloadRequest().reloadGame(gameData, galImgId)
        withContext(Dispatchers.Main) {
            if(res) {
                startTime = System.nanoTime()
                // A save with completed equal to 1f is hidden, so its timer stays frozen after
                // restart.
                setHidden(gameData.save.completed == 1f)
            }
            handler.invoke(res)
        }
    }

    /**
     * loadNewGame sets data on success and leaves it null on failure.
     */
    data class LoadResult(val data: GameData?, val errorMsg: String?)
}
