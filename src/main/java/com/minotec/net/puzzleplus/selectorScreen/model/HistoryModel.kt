package com.minotec.net.puzzleplus.selectorScreen.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GameDataLoader.GameData
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import app.db.tags.SaveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Loads the saved games page by page
class HistoryModel : ViewModel() {

    var bunch = 0
    var totalCount: Long = 0
    var hasMoreData = false

    val saves = MutableLiveData<List<SaveHeader>>()
    val pageSize = 15

    init {
        fetch(0)
    }

    fun fetch(page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // totalCount is refreshed only on the first page, so later pages compare against that
            // count.
            if (page == 0) {
                totalCount = JigsawDatabase.getInstance().puzzleDao.count()
            }

            // With pageSize 15, page 2 starts at offset 30.
            val offset = page * pageSize
            val items = JigsawDatabase.getInstance().puzzleDao.getSaves(offset, pageSize, false)
            bunch = page
            // More pages exist only while this page returned rows and the rows seen so far stay
            // below totalCount, e.g. 30 + 15 = 45 < 50.
            hasMoreData = items.isNotEmpty() && (offset + items.size) < totalCount

            saves.postValue(items)
        }
    }

    /**
     * Deletes the given saves, then rereads the recent icons and the empty flag so the app data
     * matches the database; callback runs on the main thread.
     */
    fun removeSaves(headers: List<SaveHeader>, callback: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val db = JigsawDatabase.getInstance()
            headers.forEach {
                db.puzzleDao.deleteSave(it.diff, it.rotate, it.imgId)
            }
            AppData.instance.recommendIcons = SaveRepository.getIconPaths()
            AppData.instance.isHistoryEmpty = db.puzzleDao.isEmpty()
            withContext(Dispatchers.Main) { callback() }
        }
    }

    /** Wipes every save (app/selector/model/WipeHistoryCoroutine.kt); callback runs on the main thread. */
    fun wipeHistory(callback: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val db = JigsawDatabase.getInstance()
            db.puzzleDao.clearAll()
            AppData.instance.recommendIcons = SaveRepository.getIconPaths()
            AppData.instance.isHistoryEmpty = true
            withContext(Dispatchers.Main) { callback() }
        }
    }

    /** Loads the saved game of imgId at diff; the result is posted once to the returned LiveData. */
    fun loadGame(imgId: String, diff: Int, rotate: Boolean, context: Context): LiveData<LoadResult> {
        val liveData = MutableLiveData<LoadResult>()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Waits 100 ms before starting the load.
                delay(100)
                val loader = GameDataLoader.Loader().type(
                    // Any imgId containing "npack" loads as a regular pack; every other one loads
                    // as a user image.
                    if (imgId.indexOf("npack") != -1) GameData.GameType.REGULAR else GameData.GameType.USER_IMAGE
                )
                loader.diff = diff
                loader.rotate = rotate
                val output = loader.load(imgId, context, null)
                if (output != null) {
                    liveData.postValue(LoadResult(output, null))
                } else {
                    liveData.postValue(LoadResult(null, "Unable to load game data"))
                }
            } catch (e: OutOfMemoryError) {
                liveData.postValue(LoadResult(null, e.localizedMessage))
            } catch (e: Exception) {
                // other failures are reported to the caller
                liveData.postValue(LoadResult(null, e.localizedMessage))
            }
        }
        return liveData
    }

    data class LoadResult(val data: GameData?, val errorMsg: String?)
}
