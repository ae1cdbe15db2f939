/*
 * Request with an optional progress string that never fills user, so user stays null.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class FeedbackRequest(val progress: String? = null): BaseRequest() {
    public override fun clone(): Any {
        return super.clone()
    }
}
