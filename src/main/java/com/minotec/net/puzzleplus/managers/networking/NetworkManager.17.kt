package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import com.minotec.net.puzzleplus.managers.DownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkManager {

    class GetResponse<T>(val status: Int, val data: T?)

    /*
     * Loads a bitmap by id of the form "packId/imageId".
     * Ids from a downloaded pack are loaded from the pack, ids of user images
     * from the user image, everything else from the fallback source.
     */
    suspend fun loadEnc(id: String, incomingFlipFlag: Int): GetResponse<Bitmap?> {
        /**
         * An id without "/" leaves strArr with one element, so strArr[1] throws
         * IndexOutOfBoundsException; extra segments after the second are ignored.
         */
        val strArr = id.split("/")
        val packId = strArr[0]
        val imageId = strArr[1]
        var flipFlag = incomingFlipFlag
        /**
         * User images match on the full id, not just packId.
         */
        val image = DownloadManager.userImages.find { it.id == id }
        val packs = DownloadManager.dPacks

        return when {
            // Pack membership is checked before user images, so an id matching both loads from the
            // pack.
            packs.containsKey(packId) ->
                withContext(Dispatchers.IO) { loadEncPack(flipFlag,
                    packId,
                    imageId
                ) }
            image != null ->
                withContext(Dispatchers.IO) { loadEncImage(flipFlag, image) }
            else ->
                withContext(Dispatchers.IO) { loadEncFallback(id, flipFlag) }
        }
    }
}
