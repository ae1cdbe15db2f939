package json

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * JSON codec over Gson. fromJson, decode and parse are one operation under the names their
 * callers use; text that is not JSON of the asked shape throws JsonFormatException.
 */
class JsonCodec {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Gson gives null for null or empty text, so fromJson and parse can return null.
     */
    fun <T> fromJson(type: Class<T>, json: String?): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        // Callers catch only JsonFormatException; Gson's exception stays attached as the cause.
        throw JsonFormatException(e)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> decode(type: Class<T>, json: String?): T = fromJson(type, json) as T

    fun <T> parse(type: Class<T>, json: String?): T? = fromJson(type, json)
}

class JsonFormatException(cause: Throwable) : RuntimeException(cause)
