package com.minotec.net.puzzleplus.managers.networking.protocol.request

import settings.AppSettings

class GetPackJsonRequest(id: String) : BaseRequest() {
    val id: String
    val locale: String
    val tags: Boolean

    init {
        this.id = id

        locale = AppSettings.instance.locale
        // Tags are always requested together with the pack JSON.
        tags = true

        fillUserData()
    }
}
