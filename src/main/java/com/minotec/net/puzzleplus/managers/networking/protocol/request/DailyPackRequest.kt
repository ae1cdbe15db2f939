/*
 * Request carrying a locale, with user filled from the session when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class DailyPackRequest(val locale: String): BaseRequest(){
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
