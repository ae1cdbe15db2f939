package app.selector.model

import app.callbacks.ListUpdateCallback
import app.settings.AppSettings
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RemoveSavesCoroutine(
    headers: ArrayList<SaveHeader>,
    callback: ListUpdateCallback
) {
    val db = JigsawDatabase.getInstance()

    headers.forEach {
        db.puzzleDao.deleteSave(it.diff, it.rotate, it.imgId)
    }

    // Icon paths and the empty flag are reread after all deletions so settings match the database.
    AppSettings.getInstance().iconPaths = db.puzzleDao.iconPaths
    AppSettings.getInstance().isHistoryEmpty = db.puzzleDao.isEmpty()

    // The callback always runs on the main thread and always reports true.
    withContext(Dispatchers.Main) { callback.invoke(true) }
}
