/*
 * Starts the blitz tab's jobs in the ViewModel's coroutine scope on the IO dispatcher, and hands
 * each job the LiveData that its caller passed in. The model keeps no state of its own, so every
 * result lives only in a LiveData that the screen owns.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The blitz tab's requests; each answers once through the LiveData it is given. The requests run
 * on IO, so every answer is posted.
 */
class BlitzModel : ViewModel() {
    /**
     * The answer of loadGame as blitzLoadGame fills it; both fields are nullable, so an observer
     * checks each one.
     */
    data class LoadResult(
        val data: GameDataLoader.GameData?,
        val errorMsg: String?
    )

    fun loadBlitz(liveData: MutableLiveData<GetBlitzResponse>) {
        /**
         * viewModelScope cancels the job when the ViewModel is cleared, and an answer that has not
         * yet been posted then never arrives.
         */
        viewModelScope.launch(Dispatchers.IO) { BlitzLoader(liveData).load() }
    }

    fun getPostId(liveData: MutableLiveData<GetBlitzMessageIdResponse>) {
        viewModelScope.launch(Dispatchers.IO) { BlitzPostIdLoader(liveData).load() }
    }

    fun loadTable(liveData: MutableLiveData<GetBlitzBoardResponse>, blitzId: Int) {
        viewModelScope.launch(Dispatchers.IO) { blitzLoadTable(liveData, blitzId) }
    }

    fun loadGame(data: GetBlitzResponse.BlitzData, liveData: MutableLiveData<LoadResult>, context: Context) {
        // The context is used off the main thread inside blitzLoadGame, and the job keeps it
        // reachable until the job ends or the scope is cancelled.
        viewModelScope.launch(Dispatchers.IO) { blitzLoadGame(data, liveData, context) }
    }
}
