/*
 * Loads the server gallery list and local save headers, then on the main thread dispatches null on
 * a server error, or the combined gallery data.
 */
package app.selector.model

import app.callbacks.ResultDispatcher
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.blitz2.ServerApi

suspend fun loadGallery(dispatcher: ResultDispatcher<GalleryViewModel.GalleryData>) {
    val response = ServerApi.fetchGalleryList()
    val history = JigsawDatabase.getInstance().puzzleDao().getHeaders()

    withContext(Dispatchers.Main) {
        if (response.getError() != null) dispatcher.dispatch(null) else {
            // A missing completed list becomes an empty one.
            val data = GalleryViewModel.GalleryData(response.getPacks(), response.getCompleted() ?: emptyList(), history)
            dispatcher.dispatch(data)
        }
    }
}
