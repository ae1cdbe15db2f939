/*
 * Builds a request for one pack id, with the coerced app locale, tags asked for, and user data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

class GetPackJsonRequest(id: String) : BaseRequest() {
    val id: String
    val locale: String
    val tags: Boolean

    init {
        this.id = id

        locale = AppData.instance.localeCoerced
        // tags is true for every instance; no caller can change it.
        tags = true

        fillUserData()
    }
}
