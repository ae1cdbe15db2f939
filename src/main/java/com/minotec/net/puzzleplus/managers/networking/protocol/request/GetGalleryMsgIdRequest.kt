/*
 * Builds a request holding diff, the base user data and the app's coerced locale, all set at
 * construction.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

class GetGalleryMsgIdRequest(val diff: Int) : BaseRequest() {
    val locale: String

    init {
        fillUserData()
        locale = AppData.instance.localeCoerced
    }
}
