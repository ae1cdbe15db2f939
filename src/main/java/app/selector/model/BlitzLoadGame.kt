package app.selector.model

import android.content.Context
import androidx.lifecycle.x_2
import app.ads.suspendAndRun
import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import app.blitz2.ServerApi

/**
 * Reports through liveData only: a failed start posts a null result with text, a finished download
 * posts the data with no error.
 */
suspend fun blitzLoadGame(data: GetBlitzResponse.BlitzData, liveData: x_2<SelectorViewModel.LoadResult>, context: Context) {
    return suspendAndRun {
        val response = ServerApi.startBlitz(data.blitz_id)
        // A start without played_now is treated as failed, since a game id is needed before the
        // download.
        if (response.getError() != null || response.getPlayed_now() == null) {
            val errorText = response.getError_text()
            if (errorText != null) {
                liveData.k(SelectorViewModel.LoadResult(null, errorText))
            } else {
                // Falls back to fixed text when the server gives an error but no error text.
                liveData.k(SelectorViewModel.LoadResult(null, "not started"))
            }
            return@suspendAndRun
        }
        // The game id is set on data before load, because data is passed on as blitzInfo.
        data.setGameId(response.getPlayed_now().getGame_id())
        try {
            val result = DownloadModels.DownloadRequest().apply {
                downloadType = DownloadModels.GameData.DownloadType.BLITZ
                difficulty = data.diff
                rotated = data.rotate
                blitzInfo = data
            }.load(data.uid, context, null)
            liveData.k(SelectorViewModel.LoadResult(result, null))
        } catch (e: Exception) {
            // Any load exception becomes a null result carrying its message, so observers always
            // get an answer.
            liveData.k(SelectorViewModel.LoadResult(null, e.localizedMessage))
        }
        return@suspendAndRun
    }
}
