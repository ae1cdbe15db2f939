package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.minotec.net.puzzleplus.managers.DecryptorManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import java.io.File
import java.io.FileInputStream

object NetworkManager {

    data class Post(@JvmField val reqData: BaseRequest, @JvmField val script: String, @JvmField var retries: Int = 0)

    class GetResponse<T>(@JvmField val status: Int, @JvmField val data: T)

    // Loads a bitmap either from the network (always decrypted) or from a file:// path
    // (decrypted only when the path contains ".enc").
    fun loadEnc(url: String): GetResponse<Bitmap?> {
        if(!url.contains("file://")) {
            val response = sendGet(url, null, true)
            val data = response.data

            // An empty body keeps the server's status but skips decryption.
            return if(data == null) GetResponse(response.status, null)
            else {
                val dec = DecryptorManager.decrypt(data)
                val bitmap = BitmapFactory.decodeByteArray(dec, 0, dec.size)
                GetResponse(response.status, bitmap)
            }
        } else {
            val file = File(url.replace("file://", "/"))
            if(file.exists() && file.isFile) {
                val bitmap = if(url.contains(".enc")) {
                    val input = FileInputStream(file)
                    val dec = DecryptorManager.decrypt(input.readBytes())
                    BitmapFactory.decodeByteArray(dec, 0, dec.size)
                } else BitmapFactory.decodeFile(file.absolutePath)

                // Reports 200 even when decoding fails and the bitmap is null.
                return GetResponse(200, bitmap)
            }
        }

        /**
         * Reached only when the local file is missing or is not a regular file. The network branch
         * always returns earlier.
         */
        return GetResponse(204, null)
    }
}
