/*
 * Sends a gallery message id request to the server and turns the reply into a
 * GetGalleryMsgIdResponse, folding transport, parse and auth failures into one result. A loop
 * encodes the current RequestAttempt, sends it through sendRequest and decodes the second element
 * of the reply pair. The attempts count on each new RequestAttempt decides whether another round
 * runs. Network and parse failures retry only while attempts is above zero, while an auth error
 * refreshes the session and resends with fresh tokens. Afterwards the result writes bonus, piece
 * and token values into the shared SessionManager state.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetGalleryMsgIdRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetGalleryMsgIdResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

// Server API. getGalleryMsgId builds the gallery message id request, sends it, retries on failure,
// refreshes the session on auth errors and returns the parsed response.
object ServerApi {

    /**
     * Element type of the optional list taken by sendRequest; this method passes null for it.
     */
    class IndexedValue<out T>(val index: Int, val value: T)

    /**
     * Log tag taken from the object's simple class name.
     */
    val TAG = ServerApi::class.java.simpleName

    var storageUrl = "https://media.example"
    var puzzleUrl = "https://api.example"

    val apiUrl: String

    /**
     * Starts with attempts set to 0, so a failed send or a parse error is not retried. At most one
     * auth refresh happens: it runs at 0, builds the next attempt with -1, and the auth check then
     * fails.
     */
    suspend fun getGalleryMsgId(galleryId: Int): GetGalleryMsgIdResponse {
        var raw: String
        val codec = JsonCodec()
        val request = RequestAttempt(GetGalleryMsgIdRequest(galleryId), buildScriptUrl("gal_prep_sharemsg.php"), 0)
        var retryCount = 0
        // Holds the last failure text. It is cleared after each successful send and checked after
        // the loop to decide whether an error response replaces the result.
        var errorText = ""
        var createAttempt = request
        var baseResponse: BaseResponse? = null
        var attempt = true
        while (attempt) {
            // The first pass goes out at once; each later pass waits three seconds first.
            if (retryCount != 0) {
                Log.d(TAG, "retrying $retryCount of ${request.attempts}")
                delay(3000L)
            }
            raw = codec.encode(createAttempt.request)
            Log.d(TAG, "[SERVER]raw req:" + raw + ", script:" + createAttempt.script)
            val response = try {
                // The reply is treated as a pair whose second element is the response body.
                val reply = sendRequest(this, raw, createAttempt.script, null as List<IndexedValue<String>>?)
                errorText = ""
                reply as Pair<*, *>?
            } catch (e: Exception) {
                // A timeout gets a fixed text; other exceptions use their message or a fallback.
                errorText = when (e) {
                    is TimeoutCancellationException -> "timeout"
                    else -> e.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:" + e.localizedMessage)
                null
            }
            if (response != null) {
                val body = response.second
                try {
                    baseResponse = codec.decode(GetGalleryMsgIdResponse::class.java, body as String) as BaseResponse?
                    Log.d(TAG, "[SERVER]raw resp: " + body)
                } catch (e: Exception) {
                    errorText = "parse error"
                    Log.d(TAG, "parse error")
                    // Retries with one attempt fewer. When none are left, control falls through
                    // with baseResponse left as before, and the parse error text later turns the
                    // result into a system error.
                    if (createAttempt.attempts > 0) {
                        createAttempt = RequestAttempt.createAttempt(createAttempt.request, createAttempt.script, createAttempt.attempts - 1)
                        retryCount++
                        attempt = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorText)
                // A failed send retries the same way; otherwise the loop ends on the auth check
                // and errorText produces a system error.
                if (createAttempt.attempts > 0) {
                    createAttempt = RequestAttempt.createAttempt(createAttempt.request, createAttempt.script, createAttempt.attempts - 1)
                    retryCount++
                    attempt = true
                    continue
                }
            }
            // An auth error clears the stored token for the current login type, refreshes the
            // session and resends with the new token, until attempts go below zero.
            if (baseResponse?.error == "auth" && createAttempt.attempts >= 0) {
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    SessionManager.state.accessToken = ""
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.state.minotecToken = ""
                }
                retryCount++
                SessionManager.refreshSession()
                createAttempt = RequestAttempt.createAttempt(createAttempt.request, createAttempt.script, createAttempt.attempts - 1)
                // With a null user, nothing is changed and the resend repeats the same user data.
                val user = createAttempt.request.user
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    user?.access_token = SessionManager.state.accessToken
                    user?.minotec_token = null
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    user?.minotec_token = SessionManager.state.minotecToken
                    user?.access_token = null
                }
                attempt = true
            } else {
                attempt = false
            }
        }

        // Any failure replaces the response with an empty one carrying the error.
        if (errorText != "") {
            val errorResponse = codec.decode(GetGalleryMsgIdResponse::class.java, "{}") as BaseResponse
            errorResponse.error = "system"
            errorResponse.error_msg = errorText
            baseResponse = errorResponse
        }
        // Bonus and piece counts are copied only for a signed-in session, with missing values
        // stored as 0.
        if (baseResponse?.user_state != null) {
            if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                SessionManager.state.bfBonus = baseResponse?.user_state?.bfbonus ?: 0
                SessionManager.state.galPieces = baseResponse?.user_state?.gal_pieces ?: 0
            }
        }
        if (baseResponse?.user != null) {
            // For Google logins, the token returned by the server replaces the stored token and
            // the access token is cleared.
            if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                SessionManager.state.minotecToken = baseResponse?.user?.minotec_token
                SessionManager.state.accessToken = null
            }
        }

        return baseResponse as GetGalleryMsgIdResponse
    }

}
