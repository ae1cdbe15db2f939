/*
 * Builds a request naming one image_id, with user data filled in at construction.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class MarkGalImageRequest(val image_id: String): BaseRequest() {
    init {
        fillUserData()
    }
}
