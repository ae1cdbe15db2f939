/*
 * Clears every save, rereads the icon paths from the emptied database, marks history empty, then
 * runs the callback on the main thread.
 */
package app.selector.model

import app.selector.PackStateAction
import app.settings.AppSettings
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WipeHistoryCoroutine(onWiped: PackStateAction) {
    val db = JigsawDatabase.getInstance()

    db.puzzleDao.clearAll()
    AppSettings.getInstance().iconPaths = db.puzzleDao.iconPaths
    AppSettings.getInstance().isHistoryEmpty = true
    withContext(Dispatchers.Main) {
        onWiped.run()
    }
}
