package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.MutableLiveData
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

class BlitzLoader(private val liveData: MutableLiveData<GetBlitzResponse>) {

    suspend fun load() {

        // forceReload is set, so each call requests fresh data.
        val response = NetworkManager.getBlitzData(true, true, false)

        // Posted, so the request may run off the main thread.
        this.liveData.postValue(response)
    }
}
