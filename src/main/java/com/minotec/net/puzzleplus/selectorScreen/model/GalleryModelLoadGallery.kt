package com.minotec.net.puzzleplus.selectorScreen.model

import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Requests the gallery from the server, then calls [onResult] on the main thread.
 */
fun GalleryModel.loadGallery(onResult: () -> Unit) = viewModelScope.launch {
    // Runs on the model's scope; an exception here propagates and skips onResult.
    val profileListResponse: GalleryResponse = NetworkManager.getGallery()

    // onResult runs on the main thread, so it may update UI.
    withContext(Dispatchers.Main) {
        onResult()
    }
}
