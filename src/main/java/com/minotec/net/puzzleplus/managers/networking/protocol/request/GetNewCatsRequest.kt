/*
 * Builds a request holding category types, optional image uids, the app's coerced locale and user
 * data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

/**
 * img_uids is null when the caller leaves it out.
 */
class GetNewCatsRequest(val cat_types: List<String>, val img_uids: List<String>? = null) : BaseRequest() {
    val locale: String

    init {
        locale = AppData.instance.localeCoerced

        fillUserData()
    }
}
