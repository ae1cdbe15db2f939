package app.selector

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SelectorFragment.updateGallery() {
    // fails early when the model has not been initialized yet
    model

    val db = JigsawDatabase.getInstance(null)
    val list = db.puzzleDao.allSaveHeaders

    // The DAO read runs on the caller's context and only the adapter update moves to Main. An
    // empty save list clears the gallery image with null.
    withContext(Dispatchers.Main) {
        adapter?.setGalleryImage(if (list.isNotEmpty()) list.get(0).imgId else null)
    }
}
