/*
 * Asks the server to remove a pack on the IO dispatcher and reports the outcome to the callback.
 */
package app.selector.model

import app.packs.BuyResultHandler
import app.blitz2.ServerApi
import com.minotec.net.puzzleplus.managers.networking.protocol.response.RemovePackResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveFromFavsCoroutine(
    private val callback: BuyResultHandler,
    private val packId: String,
) {
    suspend operator fun invoke() {
        val json =
            withContext(Dispatchers.IO) {
                RemoveFromFavsStep(packId).invoke()
            }
        // Any error reports failure with an empty favourites list and the error text; otherwise
        // the server's success flag, fav_pics and message are passed through.
        if (json.error != null) {
            callback.supply(false, emptyList(), json.error_text)
        } else {
            callback.supply(json.shop_success, json.fav_pics, json.message)
        }
    }

    private class RemoveFromFavsStep(
        private val packId: String,
    ) {
        suspend operator fun invoke(): RemovePackResponse = ServerApi.removePack(packId)
    }
}
