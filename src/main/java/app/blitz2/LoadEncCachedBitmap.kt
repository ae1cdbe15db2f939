/*
 * Loads a downloaded item's image straight from disk, picking the x2 file for larger sizes, and
 * decodes it with no decrypt step; a missing file gives a null bitmap.
 */
package app.blitz2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.networking.NetworkManager

private class LoadEncCachedBitmap(val imageSize: Int, val item: DownloadManager.DownloadItem) {
    suspend fun invoke(): NetworkManager.Result<Bitmap?> {
        val download = item
        // sizes above 3, except 11, use the x2 image
        val f = if (imageSize > 3 && imageSize != 11)
            download.imageX2File
        else download.imageFile
        if (!f.exists()) {
            return NetworkManager.Result(-1, null)
        }
        // decodeFile also returns null for unreadable data.
        val bitmap = BitmapFactory.decodeFile(f.absolutePath)
        return NetworkManager.Result(-1, bitmap)
    }
}
