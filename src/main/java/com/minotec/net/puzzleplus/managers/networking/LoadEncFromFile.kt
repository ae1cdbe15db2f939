/*
 * Reads an encrypted puzzle image from a downloaded pack on disk, decrypts it and decodes it to a
 * bitmap.
 */
package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.minotec.net.puzzleplus.managers.DecryptorManager
import com.minotec.net.puzzleplus.managers.DownloadManager

import java.io.File

suspend fun loadEncFromFile(difficulty: Int, packId: String, imgId: String): NetworkManager.GetResponse<Bitmap> {
    val filename = when {
        // Difficulty above 3, except 11, picks image_x2.enc: 4 does, while 3 and 11 get image.enc.
        difficulty > 3 && difficulty != 11 -> "image_x2.enc"
        else -> "image.enc"
    }

    val encImg = File(DownloadManager.dPacks[packId]?.parentFile, "$packId/$imgId/$filename")
    // A missing file gives a null bitmap instead of throwing.
    if (!encImg.exists()) return NetworkManager.GetResponse(-1, null)

    val bytesEnc = encImg.readBytes()
    val bytes = DecryptorManager.decrypt(bytesEnc)

    val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    return NetworkManager.GetResponse(-1, image)
}
