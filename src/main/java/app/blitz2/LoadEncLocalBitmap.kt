/*
 * Reads an image file from the directory holding a downloaded pack, passes its bytes through
 * decrypt and decodes them into a Bitmap; a missing file yields a null bitmap.
 */
package app.blitz2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.android.gms.internal.measurement.e0_2
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import crypto.decrypt
import java.io.File
import java.io.FileInputStream

private class LoadEncLocalBitmap(val imageSize: Int, val packId: String, val imageId: String) {
    suspend fun invoke(): NetworkManager.Result<Bitmap?> {
        // sizes above 3, except 11, use the x2 image
        val fileName = if (imageSize > 3 && imageSize != 11)
            "image_x2.enc"
        else "image.enc"
        val packs = DownloadManager.getDownloadedPacks()
        // An unknown packId leaves cPath null, and File then treats the child path alone as a
        // relative path.
        val cPath = packs[packId]?.parentFile
        // Example: packId "p1", imageId "7" and size 5 give <pack parent>/p1/7/image_x2.enc.
        val file = File(cPath, "$packId/$imageId/$fileName")
        if (!file.exists()) {
            return NetworkManager.Result(-1, null)
        }
        val encData = e0_2.d(FileInputStream(file))
        val decrypted = encData.decrypt()
        val bitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.size)
        return NetworkManager.Result(-1, bitmap)
    }
}
