/*
 * Suspended coroutine body that writes the activity's current save through the puzzle DAO, stores
 * the returned id on the save, and then records in app settings whether the DAO reports the store
 * empty.
 */
package app.callbacks

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.CoroutineScope
import settings.AppSettings

class WriteSaveCoroutine(val activity: GameActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(activity) {
            // Without an existing instance one is built from the application context.
            val db = JigsawDatabase.instance ?: synchronized(JigsawDatabase.lock) {
                // The check inside the lock picks up an instance set while this call waited for
                // the lock.
                JigsawDatabase.instance ?: JigsawDatabase.build(applicationContext)
            }
            val dao = db.puzzleDao()
            val save = gameData.save
            save.id = dao.insertSave(save)

            AppSettings.instance.databaseEmpty = dao.isEmpty()
        }
    }

}
// End of file: WriteSaveCoroutine
