/*
 * Fetches a pack off the main thread and hands the outcome to a PlayResultHandler.
 */
package app.selector.model

import app.blitz2.ServerApi
import app.packs.PlayResultHandler
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AddToFavsCoroutine(
    callback: PlayResultHandler,
    packId: String
) {
    val response: GetPackResponse = withContext(Dispatchers.IO) {
        ServerApi.fetchPack(packId)
    }

    // Any non-null error wins: the handler gets false, null pictures and the error text.
    if (response.error != null)
        callback.onResult(false, null, response.error_text)
    else
        callback.onResult(response.shop_success, response.fav_pics, response.message)
}
