/*
 * Asks the server to unlock a pack for a bonus on the IO dispatcher, then reports failure with the
 * error text, or otherwise the shop result and message, through the callback.
 */
package app.selector.model

import app.blitz2.ServerApi
import app.packs.PlayableResultHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun unlockForBonus(callback: PlayableResultHandler, packId: String) {
    val response = withContext(Dispatchers.IO) {
        ServerApi.buyRevokedPack(packId)
    }

    if (response.error != null) {
        callback.onResult(false, response.error_text)
    } else {
        callback.onResult(response.shop_success, response.message)
    }
}
