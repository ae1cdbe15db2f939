package app.selector.model

import androidx.lifecycle.MutableLiveData
import app.blitz2.ServerApi
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

class BlitzLoader(private val liveData: MutableLiveData<GetBlitzResponse>) {

    suspend fun load() {

        // forceReload is set, so each call requests fresh data.
        val response = ServerApi.fetchBlitzData(
            forceReload = true,
            fetchIds = true,
            fillTemplate = false)

        // Setting value directly requires this to run on the main thread.
        this.liveData.value = response
    }
}
