/*
 * Decodes a user image file, chosen by difficulty, straight to a bitmap with no decrypt step.
 */
package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.minotec.net.puzzleplus.managers.DownloadManager

suspend fun loadEncUserImage(difficulty: Int, userImage: DownloadManager.UserImage): NetworkManager.GetResponse<Bitmap> {
    // Above 3, except 11, picks image_x2.
    val encImg = if (difficulty > 3 && difficulty != 11) userImage.image_x2 else userImage.image
    // A missing file gives a null bitmap.
    if (!encImg.exists()) return NetworkManager.GetResponse(-1, null)

    val image = BitmapFactory.decodeFile(encImg.absolutePath)
    return NetworkManager.GetResponse(-1, image)
}
