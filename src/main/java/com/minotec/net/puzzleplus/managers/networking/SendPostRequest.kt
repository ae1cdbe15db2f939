/*
 * Sends a JSON body by HTTP POST to the address mapped through routeUrl, and returns the response
 * text together with the status code.
 */
package com.minotec.net.puzzleplus.managers.networking

import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import kotlin.text.Charsets

internal suspend fun NetworkManager.sendPost(data: String, addr: String, useCache: Boolean, headers: List<Pair<String, String>>?): Pair<String, Int> {
    val url = URL(routeUrl(addr))
    val conn = url.openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    headers?.forEach { conn.setRequestProperty(it.first, it.second) }
    conn.useCaches = useCache
    // This is set after the caller's headers, so it replaces any Content-Type they passed.
    conn.setRequestProperty("Content-Type", "application/json; utf-8")

    conn.outputStream.use {
        BufferedWriter(OutputStreamWriter(it, "UTF-8")).use { w ->
            w.write(data)
            w.flush()
        }
    }

    val responseText = try {
        conn.connect()
        // Error statuses make getInputStream throw, so the call then fails instead of returning
        // the code.
        conn.inputStream.use { InputStreamReader(it, Charsets.UTF_8).use { reader -> reader.readText() } }
    } finally {
        conn.disconnect()
    }

    return Pair(responseText, conn.responseCode)
}
