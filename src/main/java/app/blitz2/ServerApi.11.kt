/*
 * Fetches the gallery list from the server and turns every failure into a response whose error is
 * "system", so callers always get a GalleryResponse back. fetchGalleryList loops: it encodes the
 * request as JSON, posts it, decodes the reply, and repeats while a retry budget allows, waiting
 * between tries. An "auth" error clears the stored social token, refreshes the login and
 * reattaches tokens through applyTokens before the next pass. After the loop, user_state and user
 * fields in the reply are copied into SessionManager.state.
 */
package app.blitz2

import android.util.Log
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GalleryRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse

object ServerApi {
    @JvmField
    val TAG: String = ServerApi::class.java.simpleName

    @JvmField
    var baseUrl = "https://droidpuzzle.example"

    @JvmField
    var storageUrl = "https://droidstorage.example"

    private const val RETRY_DELAY_MS = 3000L

    class ApiResult<T>(@JvmField val code: Int, @JvmField val value: T)

    suspend fun fetchGalleryList(): GalleryResponse {
        val request = GalleryRequest()
        val scriptUrl = buildScriptUrl("cnp_list_and.php")
        /**
         * The budget starts at 0, so a failed post or parse ends the loop at once. The auth branch
         * accepts retries >= 0, so one re-login round runs (0 becomes -1), and a second auth error
         * is returned as is.
         */
        val attempt = RequestAttempt(request, scriptUrl, 0)
        val codec = JsonCodec()

        var current = attempt
        var response: BaseResponse? = null
        var errorText = ""
        var attempts = 0
        var needRequest = true
        while (needRequest) {
            // The first pass (attempts 0) runs without waiting; later passes wait RETRY_DELAY_MS
            // first.
            if (attempts != 0) {
                Log.w(TAG, "retrying $attempts of ${attempt.retries}")
                delay(RETRY_DELAY_MS)
            }
            // Reset on each pass so text from an earlier failed pass cannot turn a later success
            // into a system error.
            errorText = ""
            response = null
            val json = codec.toJson(current.request)
            Log.d(TAG, "[SERVER]raw req:$json, script:${current.script}")
            // Cleared before sending; only the retry and auth branches set it back, so every other
            // outcome leaves the loop.
            needRequest = false
            val reply = try {
                postRequest(json, current.script, null)
            } catch (e: Exception) {
                errorText = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:${e.message}")
                null
            }

            if (reply != null) {
                try {
                    // A reply whose r is not a String throws here and is handled as a parse error.
                    val raw = reply.r as String
                    response = codec.fromJson(GalleryResponse::class.java, raw)
                    Log.d(TAG, "[SERVER]raw resp: $raw")
                } catch (e: Exception) {
                    errorText = "parse error"
                    Log.d(TAG, "parse error")
                    // With no budget left, control falls through with response null and errorText
                    // set, which ends the loop.
                    if (current.retries > 0) {
                        current = current.copy(retries = current.retries - 1)
                        attempts++
                        needRequest = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorText)
                if (current.retries > 0) {
                    current = current.copy(retries = current.retries - 1)
                    attempts++
                    needRequest = true
                    continue
                }
            }

            // An auth error drops the stored token, logs in again and repeats the request.
            if (response != null && response.error == "auth" && current.retries >= 0) {
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    SessionManager.state.facebookToken = ""
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    SessionManager.state.googleToken = ""
                }
                attempts++
                SessionManager.refreshLogin()
                needRequest = true
                errorText = "user token error"
                current = current.copy(retries = current.retries - 1)
                // The refreshed token is written onto the request that the next pass encodes.
                applyTokens(current.request)
            }
        }

        /**
         * Any remaining error text replaces the response with one decoded from an empty object,
         * carrying error "system" and the text as message.
         */
        if (errorText != "") {
            response = codec.fromJson(GalleryResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.message = errorText
        }
        /**
         * Bonus and piece counts are stored only while some login type is active.
         */
        response?.user_state?.let { us ->
            if (SessionManager.loginType != LoginType.NONE) {
                SessionManager.state.bfbonus = us.bfbonus
                SessionManager.state.galPieces = us.gal_pieces
            }
        }
        response?.user?.let {
            // On Google login the server's minotec_token becomes the stored Google token and the
            // Facebook token is dropped.
            if (SessionManager.loginType == LoginType.GOOGLE) {
                SessionManager.state.apply {
                    googleToken = it.minotec_token
                    facebookToken = null
                }
            }
        }
        return response as GalleryResponse
    }

    /**
     * Attach whichever social token matches the active login type to [request].
     * Facebook → set access_token, clear minotec_token; Google → set minotec_token,
     * clear access_token.
     */
    private fun applyTokens(request: BaseRequest) {
        // For NONE, or when request.user is null, the request is left unchanged.
        when (SessionManager.loginType) {
            LoginType.FACEBOOK -> {
                request.user?.access_token = SessionManager.state.facebookToken
                request.user?.minotec_token = null
            }
            LoginType.GOOGLE -> {
                request.user?.minotec_token = SessionManager.state.googleToken
                request.user?.access_token = null
            }
            else -> {}
        }
    }

}
