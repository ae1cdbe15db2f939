package app.selector.model

import androidx.lifecycle.MutableLiveData
import app.blitz2.ServerApi
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse

class BlitzPostIdLoader(private val liveData: MutableLiveData<GetBlitzMessageIdResponse>) {

    suspend fun load() {

        val response = ServerApi.getBlitzMessageId()
        // Setting value directly requires this to run on the main thread.
        this.liveData.value = response
    }
}
