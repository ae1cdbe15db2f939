package app.selector.model

import android.app.Activity
import app.packs.ListReadyCallback
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncTags(activity: Activity, callback: ListReadyCallback) {
    // The database must already exist; no context is handed over here
    val db = JigsawDatabase.getInstance(null)
    val itemDao = db.tagsDao
    withContext(Dispatchers.IO) {
        // The tag list is fetched and delivered on the IO dispatcher, so the callback runs off the
        // main thread.
        callback.onListReady(itemDao.fetchTags(activity))
    }
}
