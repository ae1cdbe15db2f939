/*
 * Loads the game for the replay id on the IO dispatcher and turns the outcome into game data or an
 * error message. It stores that in the shared reference, marks the save completed when asked, then
 * reports it to the handler.
 */
package app.selector.model

import android.content.Context
import app.selector.ToastResultHandler
import com.minotec.net.puzzleplus.managers.DownloadModels
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun preshuffledGameLoad(
    liveData: Ref.ObjectRef<GalleryViewModel.LoadResult>,
    completed: Boolean,
    callback: ToastResultHandler,
    request: DownloadModels.DownloadRequest,
    replayId: String,
    context: Context
) {
    val result: GalleryViewModel.LoadResult = app.ads.suspendAndRun {
        try {
            delay(100)
            val gameData = withContext(Dispatchers.IO) {
                request.load(replayId, context, null)
            }
            if (gameData != null) {
                GalleryViewModel.LoadResult(gameData, null)
            } else {
                GalleryViewModel.LoadResult(null, "unknown loading error")
            }
        } catch (e: Exception) {
            GalleryViewModel.LoadResult(null, e.localizedMessage)
        } catch (e: OutOfMemoryError) {
            GalleryViewModel.LoadResult(null, e.localizedMessage)
        }
    }
    liveData.element = result

    // A failed load has no data, so nothing is marked.
    if (completed) {
        val data = liveData.element.data
        if (data != null) data.save.setCompleted(1.0f)
    }

    callback.onResult(liveData.element)
}
