/*
 * Sends a JSON string by HTTP POST from inside a coroutine lambda and returns the response text
 * paired with the status code. invoke builds a fresh copy through create and runs invokeSuspend at
 * once. invokeSuspend never suspends, so all the blocking I/O runs on the calling thread.
 */
package app.blitz2

import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

internal class SendPostContinuation(private val url: String, private val headers: List<Pair<String, String>>?, private val body: String, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The new instance carries the same url, headers and body; value is ignored.
        val r = SendPostContinuation(url, headers, body, completion as Continuation<Any?>)
        return r as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>?): Any? {
        return create(p1, p2!!).let { it as SendPostContinuation }.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val url = URL(url)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        headers?.forEach {
            conn.setRequestProperty(it.first, it.second)
        }
        conn.useCaches = false
        // Set after the caller's headers, so it replaces any Content-Type among them.
        conn.setRequestProperty("Content-Type", "application/json; utf-8")

        // Getting outputStream already opens the connection, so the later connect() has no further
        // effect.
        conn.outputStream.use { os ->
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.use {
                writer.write(body)
                writer.flush()
            }
        }

        val responseStr = try {
            // Communicate with the server
            conn.connect()

            // For an error status, reading inputStream throws, so the exception leaves this method
            // after disconnect and no pair is returned.
            conn.inputStream.use { inputStream ->
                val reader = InputStreamReader(inputStream, Charsets.UTF_8)
                reader.use {
                    reader.readText()
                }
            }
        } finally {
            conn.disconnect()
        }
        val responseCode = conn.responseCode
        return Pair(responseStr, responseCode)
    }
}
