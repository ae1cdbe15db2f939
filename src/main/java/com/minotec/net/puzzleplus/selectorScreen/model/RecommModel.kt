package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The recommendations tab: packs made from the tags of the latest saves. Recommendations come in
 * one page, so more stays false.
 */
class RecommModel : ViewModel() {
    enum class FetchStatus { BUSY, ERROR, READY }

    /**
     * Exposed as a plain static field for Java callers.
     */
    companion object {
        @JvmField
        val MODEL_STATUS_ERROR = FetchStatus.ERROR
    }

    val packs = MutableLiveDataCollection<GetPacksResponse.PackData, List<GetPacksResponse.PackData>, List<GetPacksResponse.PackData>>()
    /**
     * Never set to true here.
     */
    var more = false
    /**
     * Set before packs is posted, so observers reading it see the status of the same fetch.
     */
    var status = FetchStatus.READY

    fun fetchData() {
        // BUSY lasts only until recommFetch sets a status and posts.
        status = FetchStatus.BUSY
        viewModelScope.launch(Dispatchers.IO) { recommFetch(this@RecommModel) }
    }
}
