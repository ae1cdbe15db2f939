/*
 * Resolves a pack's details and passes them, or null on any failure, to the callback. When the app
 * settings report offline, the pack is built from its cached JSON and its downloaded file;
 * otherwise it is fetched from the server. File and network work run on the IO dispatcher.
 */
package app.selector.model

import app.packs.PackDataCallback
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackJsonResponse
import app.blitz2.ServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PackDataLoadCoroutine(
    private val callback: PackDataCallback,
    private val packId: String,
) {
    suspend operator fun invoke() {
        if (!AppSettings.instance.isOnline) {
            val lastJson =
                withContext(Dispatchers.IO) {
                    PackJsonStep(packId).invoke()
                }
            // Offline, both pieces are needed: for a downloaded file with no cached JSON, lastJson
            // is null, so pack is null and the callback receives null.
            val packFile = DownloadManager.getDownloadedPacks()[packId]
            if (packFile != null) {
                val pack = lastJson?.toLocalPack(packFile)
                if (pack == null) {
                    callback.supply(null)
                } else {
                    callback.supply(pack)
                }
            } else {
                callback.supply(null)
            }
        } else {
            // Fetch the pack details from the server
            val packResponse: GetPackJsonResponse =
                withContext(Dispatchers.IO) {
                    PackResponseStep(packId).invoke()
                }
            if (packResponse.error != null || packResponse.pack == null) {
                callback.supply(null)
            } else {
                // The returned pack's id is overwritten with the requested id before it is
                // reported.
                packResponse.pack?.id = packId
                callback.supply(packResponse.pack)
            }
        }
    }

    private class PackJsonStep(
        private val packId: String,
    ) {
        suspend operator fun invoke(): DownloadManager.PackJson? = DownloadManager.loadPackJson(packId)
    }

    private class PackResponseStep(
        private val packId: String,
    ) {
        suspend operator fun invoke(): GetPackJsonResponse = ServerApi.fetchPackJson(packId)
    }
}
