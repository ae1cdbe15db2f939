/*
 * Reads the save headers stored for one pack and passes the list to the callback; the database and
 * dao are obtained on the caller's dispatcher, and only the query runs on IO.
 */
package app.selector.model

import app.callbacks.CallbackDispatcher
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryLoadCoroutine(
    private val callback: CallbackDispatcher,
    private val packId: String,
) {
    suspend operator fun invoke() {
        // Get the dao from the database instance
        val db = JigsawDatabase.instance ?: synchronized(JigsawDatabase.lock) {
            JigsawDatabase.instance ?: JigsawDatabase.Factory.create(null)
        }
        val dao: SaveRepository = db.puzzleDao()
        // Load the saves of the pack on the IO dispatcher
        callback.supply(
            withContext(Dispatchers.IO) {
                HistorySavesStep(dao, packId).invoke()
            },
        )
    }

    private class HistorySavesStep(
        private val dao: SaveRepository,
        private val packId: String,
    ) {
        suspend operator fun invoke(): List<PartialCompleteSave> = dao.getHeadersByPack(packId)
    }
}
