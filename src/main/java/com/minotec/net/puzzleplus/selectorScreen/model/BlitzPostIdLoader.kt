package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.MutableLiveData
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse

class BlitzPostIdLoader(private val liveData: MutableLiveData<GetBlitzMessageIdResponse>) {

    suspend fun load() {

        val response = NetworkManager.getBlitzPostId()
        // Posted, so the request may run off the main thread.
        this.liveData.postValue(response)
    }
}
