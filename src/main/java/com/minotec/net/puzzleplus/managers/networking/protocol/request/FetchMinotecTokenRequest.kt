package com.minotec.net.puzzleplus.managers.networking.protocol.request

/**
 * Takes the id and token directly instead of reading the session, with minotec_token left null.
 */
class FetchMinotecTokenRequest(userId: String, token: String?): BaseRequest() {
    init {
        user = UserData(userId)
        user?.access_token = token
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
