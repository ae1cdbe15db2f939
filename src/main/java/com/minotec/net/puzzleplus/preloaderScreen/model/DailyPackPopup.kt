/*
 * Wraps one daily pack from the server response as a startup popup tagged DAILY_PACK.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse

data class DailyPackPopup(
    val pack: DailyPackResponse.DailyPack
): InitPopup(InitPopup.Type.DAILY_PACK)
