/*
 * Fetches raw bytes for a gallery image through NetworkManager.getRaw, runs them through decrypt
 * and decodes them into a Bitmap, returning a Result with code -1 either way.
 */
package app.blitz2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import crypto.decrypt
import puzzle.support.GalleryCatalog

private class LoadEncCacheBitmap(val imagePath: String, val imageSize: Int) {
    suspend fun invoke(): NetworkManager.Result<Bitmap?> {
        val cPath = GalleryCatalog.getContentDir()
        // sizes above 3, except 11, use the x2 image
        val fileName = if (imageSize > 3 && imageSize != 11) {
            "image_x2.enc"
        } else {
            "image.enc"
        }
        val api = "$cPath/$imagePath/$fileName"
        val data = NetworkManager.getRaw(api).value as ByteArray?
        if (data != null) {
            val encData = data.decrypt()
            // decodeByteArray yields null for undecodable bytes, so the result can hold null even
            // when data arrived.
            val bitmap = BitmapFactory.decodeByteArray(encData, 0, encData.size)
            return NetworkManager.Result(-1, bitmap)
        }
        return NetworkManager.Result(-1, null)
    }
}
