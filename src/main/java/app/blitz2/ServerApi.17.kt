/*
 * Requests the packs list from the server and turns every outcome into a GetPacksResponse.
 * getPacks serializes a GetPacksRequest with JsonCodec, sends it, parses the reply and loops while
 * a retry flag is set. Transport and parse failures spend the RequestAttempt budget, and an "auth"
 * error clears the stored token, calls UserManager.reauthorize and rewrites the request's tokens
 * before the next pass. After the loop, a recorded error becomes a response with error "system",
 * and returned user state and Google tokens are copied into UserManager.session.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.UserManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import main.App

object ServerApi {
    private val TAG = ServerApi::class.java.simpleName

    private var puzzleUrl = "https://api.example"
    private var storageUrl = "https://files.example"

    /**
     * Built once when the object initializes, so a later change to puzzleUrl does not reach
     * apiUrl.
     */
    private val apiUrl = "$puzzleUrl/api"

    class HttpResult<T>(val code: Int, val body: T)

    // Requests the packs list, retrying while the attempt budget lasts and once more after re-authorizing.
    suspend fun getPacks(category: String, offset: Int, limit: Int, order: String): GetPacksResponse {
        val request = GetPacksRequest(category, offset, limit, order, App.instance.clientInfo)
        /**
         * The budget starts at 0, so a failed send or parse is not retried, while the auth branch
         * below, which tests attempts >= 0, still allows one re-login pass that takes the budget
         * to -1.
         */
        var attempt = RequestAttempt(request, buildScriptUrl("cnp_list_and.php"), 0)
        val json = JsonCodec()
        /**
         * Counts passes after the first; it gates the delay and feeds the log line.
         */
        var retry = 0
        var error = ""
        var retrying = true
        var response: BaseResponse? = null
        while (retrying) {
            if (retry != 0) {
                Log.d(TAG, "retrying $retry of ${attempt.attempts}")
                delay(3000L)
            }
            // Reset on each pass so that only the final pass's failure is reported after the loop.
            error = ""
            val body = json.toJson(attempt.request)
            Log.d(TAG, "[SERVER]raw req:$body, script:${attempt.script}")
            // Cleared here; only a failure that still has budget, or the auth branch, sets it
            // again.
            retrying = false
            val result = try {
                sendRequest(this, body!!, attempt.script, null)
            } catch (e: Exception) {
                // Timeouts get a fixed label, and other exceptions use their message, with a
                // fallback when it is null.
                error = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:$e")
                null
            }
            if (result != null) {
                val raw = result.second
                try {
                    // Held as BaseResponse so the shared error, user_state and user fields can be
                    // read below.
                    response = json.parse(GetPacksResponse::class.java, raw) as BaseResponse?
                    Log.d(TAG, "[SERVER]raw resp: $raw")
                } catch (e: Exception) {
                    error = "parse error"
                    Log.d(TAG, "parse error")
                    // With budget left, one unit is spent and the parse failure's error is
                    // overwritten on the next pass.
                    if (attempt.attempts > 0) {
                        attempt = attempt.copy(attempts = attempt.attempts - 1)
                        retry++
                        retrying = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, error)
                if (attempt.attempts > 0) {
                    attempt = attempt.copy(attempts = attempt.attempts - 1)
                    retry++
                    retrying = true
                    continue
                }
            }
            // Budget 0 enters this branch once: attempts drops to -1, and a second "auth" reply
            // then ends the loop.
            if (response != null && response.error == "auth" && attempt.attempts >= 0) {
                // The stored token was rejected: clear it and log in again before retrying
                if (UserManager.loginType == UserManager.LoginType.FACEBOOK) {
                    UserManager.session.accessToken = ""
                } else if (UserManager.loginType == UserManager.LoginType.GOOGLE) {
                    UserManager.session.serverToken = ""
                }
                retry++
                UserManager.reauthorize()
                retrying = true
                error = "user token error"
                attempt = attempt.copy(attempts = attempt.attempts - 1)
                // This is the request that the next pass serializes, so its tokens are changed
                // here to match the login type.
                val retryRequest: BaseRequest = attempt.request
                if (UserManager.loginType == UserManager.LoginType.FACEBOOK) {
                    retryRequest.user?.access_token = UserManager.session.accessToken
                    retryRequest.user?.minotec_token = null
                } else if (UserManager.loginType == UserManager.LoginType.GOOGLE) {
                    retryRequest.user?.minotec_token = UserManager.session.serverToken
                    retryRequest.user?.access_token = null
                }
            }
        }
        /**
         * A leftover error replaces any parsed reply with a blank response, e.g. a timeout on the
         * final pass yields error "system" and message "timeout".
         */
        if (error != "") {
            response = json.parse(GetPacksResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.message = error
        }
        if (response?.user_state != null) {
            if (UserManager.loginType != UserManager.LoginType.NONE) {
                // A missing count is stored as 0, and nothing is written while loginType is NONE.
                UserManager.session.bfBonus = response.user_state?.bfbonus ?: 0
                UserManager.session.galPieces = response.user_state?.gal_pieces ?: 0
            }
        }
        if (response?.user != null) {
            if (UserManager.loginType == UserManager.LoginType.GOOGLE) {
                // Google sessions keep only the server token returned in the reply.
                UserManager.session.serverToken = response.user?.minotec_token
                UserManager.session.accessToken = null
            }
        }
        return response as GetPacksResponse
    }
}
