/*
 * Fetches the blitz table for the id and posts the response, unchanged, to the live data for
 * main-thread observers.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.MutableLiveData
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.managers.networking.NetworkManager

suspend fun blitzLoadTable(liveData: MutableLiveData<GetBlitzBoardResponse>, tableId: Int) {
    val result = NetworkManager.getBlitzTable(tableId)
    liveData.postValue(result)
}
