/*
 * Turns stored save headers into a "~history" category row and passes it to the callback, or
 * passes null when there are none. The database read runs on the IO dispatcher. The callback runs
 * back on the caller's own context, not a forced main thread.
 */
package app.selector.model

import app.callbacks.ResultDispatcher
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getHistoryRow(callback: ResultDispatcher) {
    val dao = JigsawDatabase.getInstance().getPuzzleDao()

    val saveHeaders = withContext(Dispatchers.IO) {
        dao.getSaves(0, 10, false)
    }

    if (saveHeaders.isEmpty()) {
        callback.invoke(null)
    } else {
        // Each header becomes one CatItem, so the row keeps the query's order and size.
        val historyItems = saveHeaders.mapTo(ArrayList(saveHeaders.size)) { saveHeader ->
            GetNewCatsResponse.CatItem(saveHeader = saveHeader)
        }
        val cat = GetNewCatsResponse.Cat("~history", historyItems, "")
        callback.invoke(cat)
    }
}
