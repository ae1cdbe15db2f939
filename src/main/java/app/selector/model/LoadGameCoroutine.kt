/*
 * Loads the game data for a saved entry and always reports one LoadResult to the callback on the
 * main dispatcher. The download settings come from the save header, and the result is stored in
 * the shared ObjectRef. A missing result falls back to a generic error.
 */
package app.selector.model

import android.content.Context
import app.selector.actions.SelectorCallback
import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun SelectorModel.loadGame(
    load: ObjectRef<SelectorModel.LoadResult?>,
    entry: SaveHeader,
    context: Context,
    callback: SelectorCallback
) {
    coroutineScope {
        try {
            delay(100L)
            val download = DownloadModels.DownloadRequest()
            // Any imgId without the substring "npack" counts as a user image. For example,
            // "npack_3" becomes REGULAR and "photo_7" becomes USER_IMAGE.
            download.type = if (entry.imgId.indexOf("npack") == -1) {
                DownloadModels.GameData.DownloadType.USER_IMAGE
            } else {
                DownloadModels.GameData.DownloadType.REGULAR
            }
            download.diff = entry.diff
            // Rotation is stored as an int, and only the value 1 maps to true.
            download.rotate = entry.rotate == 1
            val data = download.download(entry.imgId, context, null)
            load.element = if (data != null) SelectorModel.LoadResult(data, null) else SelectorModel.LoadResult(null, "Unable to load game data")
        } catch (e: Exception) {
            // leaves the result empty, the generic error is reported below
        } catch (e: java.lang.OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so it needs its own catch. Its message becomes
            // the error text.
            load.element = SelectorModel.LoadResult(null, e.localizedMessage)
        }
    }
    withContext(Dispatchers.Main) {
        // The element stays null after an ordinary exception, so the generic message is sent in
        // that case.
        callback(load.element ?: SelectorModel.LoadResult(null, "Unable to load game data"))
    }
}
