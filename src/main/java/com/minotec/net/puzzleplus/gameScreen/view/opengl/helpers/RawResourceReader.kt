/*
 * Reads a whole raw resource as text through a buffered reader, closed by use, and returns it as
 * one string.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers

import android.content.Context

object RawResourceReader {
    fun readTextFileFromRawResource(
        context: Context,
        resourceId: Int
    ): String {
        var body = ""
        context.resources.openRawResource(resourceId).bufferedReader().use { reader ->
            val line = reader.readText()
            body += line
        }
        return body
    }
}
