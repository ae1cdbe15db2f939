/*
 * Request with two flags fixed to true and user filled from the session when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GalleryRequest: BaseRequest() {
    val spec_packs = true
    val compact_urls = true
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
