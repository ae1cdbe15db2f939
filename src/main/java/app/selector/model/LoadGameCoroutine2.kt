/*
 * Loads saved game data for a sid and slot inside CoreUtils.suspendAndRun, posting at most one
 * LoadResult to the given LiveData: the data on success, or an error message when the output is
 * null or a load throws.
 */
package app.selector.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.ads.CoreUtils
import com.minotec.net.puzzleplus.managers.DownloadModels.DownloadRequest
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun LoadGameCoroutine2(
    sid: String,
    slot: Int,
    preview: Boolean,
    ctx: Context,
    liveData: MutableLiveData<HistoryModel.LoadResult>
) {
    CoreUtils.suspendAndRun {
        try {
            delay(100)

            val req = DownloadRequest().apply {
                // A sid containing "npack" anywhere, such as "x_npack3", loads as REGULAR; any
                // other sid loads as USER_IMAGE.
                type = if (sid.indexOf("npack") != -1) GameData.DownloadType.REGULAR else GameData.DownloadType.USER_IMAGE
                slotIndex = slot
                useCache = preview
            }
            val output = req.load(sid, ctx, null)

            if (output != null) {
                liveData.postValue(HistoryModel.LoadResult(output, null))
            } else {
                liveData.postValue(HistoryModel.LoadResult(null, "Unable to load game data"))
            }
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the LiveData.
            liveData.postValue(HistoryModel.LoadResult(null, e.localizedMessage))
        } catch (e: Exception) {
            // other failures are reported; cancellation is ignored
            if (e !is CancellationException) {
                liveData.postValue(HistoryModel.LoadResult(null, e.localizedMessage))
            }
        }
    }
}
