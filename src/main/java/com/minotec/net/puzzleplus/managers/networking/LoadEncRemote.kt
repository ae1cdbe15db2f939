/*
 * Downloads an encrypted image by its id, decrypts it and decodes it to a bitmap.
 */
package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.minotec.net.puzzleplus.managers.DecryptorManager

suspend fun loadEncRemote(imgId: String, diff: Int): NetworkManager.GetResponse<Bitmap> {
    val url = "https://cdn.example/contentnp/$imgId/" + when {
        diff > 3 && diff != 11 -> "image_x2.enc"
        else -> "image.enc"
    }

    val res = NetworkManager.sendGet(url)
    // A response without data yields a null bitmap.
    val enc = res.data ?: return NetworkManager.GetResponse(-1, null)

    val decImage = DecryptorManager.decrypt(enc)
    // Bytes that do not form an image make this null too.
    val image = BitmapFactory.decodeByteArray(decImage, 0, decImage.size)

    return NetworkManager.GetResponse(-1, image)
}
