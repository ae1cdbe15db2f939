/*
 * Fetches raw bytes for a key from ServerApi and writes them into the given file, returning false
 * only when no bytes came back.
 */
package app.support

import app.blitz2.ServerApi
import java.io.File
import java.io.FileOutputStream

suspend fun downloadFile(key: String, file: File): Boolean {
    val content = ServerApi.getRaw(key).second as ByteArray?
    if (content != null) {
        if (!file.exists())
            file.createNewFile()

        // FileOutputStream replaces any earlier content, and use closes the stream even if the
        // write throws.
        FileOutputStream(file).use {
            it.write(content)
        }
    } else{
        return false
    }
    return true;
}
