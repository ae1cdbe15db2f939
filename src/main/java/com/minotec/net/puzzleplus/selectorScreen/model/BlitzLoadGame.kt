/*
 * Asks the server to start a blitz round, then loads its puzzle with the blitz difficulty and
 * rotation, posting either the loaded game or an error message to the live data.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.NetworkManager

suspend fun blitzLoadGame(data: GetBlitzResponse.BlitzData, liveData: MutableLiveData<BlitzModel.LoadResult>, context: Context) {
        val response = NetworkManager.startBlitz(data.blitz_id)
        // A missing played_now counts as failure even without an error; the server's error text is
        // used when present, otherwise a fixed fallback.
        if (response.error != null || response.played_now == null) {
            val errorText = response.error_text
            if (errorText != null) {
                liveData.postValue(BlitzModel.LoadResult(null, errorText))
            } else {
                liveData.postValue(BlitzModel.LoadResult(null, "not started"))
            }
            return
        }
        // The new game id is written back into data, which also goes to the loader as extra, so
        // the loader sees it.
        data.gameId = response.played_now.game_id
        try {
            val result = GameDataLoader.Loader().type(GameDataLoader.GameData.GameType.BLITZ).apply {
                diff = data.diff
                rotate = data.rotate
                extra = data
            }.load(data.uid, context, null)
            liveData.postValue(BlitzModel.LoadResult(result, null))
        } catch (e: Exception) {
            liveData.postValue(BlitzModel.LoadResult(null, e.localizedMessage))
        }
        return
}
