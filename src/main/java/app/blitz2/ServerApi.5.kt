/*
 * Fetches a token from the server, repeating failed sends and undecodable replies while the
 * request's attempt budget allows, and resending after an "auth" rejection once the session has
 * recovered. Each pass serializes the request with JsonCodec, sends it with sendRequest and
 * decodes the r field; exceptions become an error string instead of propagating. After the loop, a
 * leftover error yields a "system" response, and returned user data is copied into
 * SessionManager.state.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FetchMinotecTokenRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FetchMinotecTokenResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {

    val TAG = ServerApi::class.java.simpleName

    var puzzleUrl = "https://api.example"
    var storageUrl = "https://files.example"
    val apiUrl: String

    class IndexedValue<T>(val index: Int, val value: T)


    suspend fun fetchToken(deviceId: String, facebookToken: String): FetchMinotecTokenResponse {
        val codec = JsonCodec()
        val script = "usercheck2.php"
        var attempt = RequestAttempt(FetchMinotecTokenRequest(deviceId, facebookToken), buildScriptUrl(script), 0
        )
        // the retry log always reports the attempt count of the first request
        val firstAttempt = attempt
        var error: String = ""
        var response: BaseResponse? = null
        var retries: Int = 0

        while (true) {
            if (retries != 0) {
                Log.d(TAG, "retrying " + retries + " of " + firstAttempt.attempts)
                delay(3000)
            }

            // Cleared each pass, so only the last pass's failure decides whether the caller gets
            // the system response.
            error = ""
            response = null
            val requestJson = codec.toJson(attempt.request)
            Log.d(TAG, "[SERVER]raw req, script:" + attempt.script)
            val rawResponse = try {
                sendRequest(requestJson, attempt.script, null)
            } catch (e: Exception) {
                // Timeouts get a fixed text, and other exceptions use their localized message, or
                // "unknown error" when that is null.
                val text = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
                error = text
                println("[SERVER]raw resp error:" + e)
                null
            }

            // A raw response that arrives can still count as a failure if it cannot be decoded
            // below.
            var shouldRetry = rawResponse == null

            if (rawResponse != null) {
                val rawBody = rawResponse.r
                try {

                    response = codec.fromJson(FetchMinotecTokenResponse::class.java, rawBody as String?)
                    Log.d(TAG, "[SERVER]raw resp received")
                } catch (e: Exception) {
                    error = "parse error"

                    Log.d(TAG, "parse error")
                    shouldRetry = true
                }
            } else {
                Log.d(TAG, error)
            }

            // failed requests are repeated only while the attempt still has attempts left
            if (shouldRetry && attempt.attempts > 0) {
                // For example, if attempt.attempts is 0, a timeout fails the > 0 check, the loop
                // breaks, and the caller gets error "system" with message "timeout".
                attempt = RequestAttempt.createAttempt(
                    attempt.request, attempt.script, attempt.attempts - 1
                )
                retries++
                continue
            }

            // A null response compares null with "auth", so only a decoded reply whose error is
            // exactly "auth" takes this path.
            val authError = response?.let { it.error } == "auth"
            if (authError && attempt.attempts >= 0) {
                // drop the rejected token, let the session recover and send again with the new one
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) SessionManager.state.accessToken = ""
                else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) SessionManager.state.minotecToken = ""

                retries++
                error = "user token error"

                // Runs after the stale token is cleared and before the request is rebuilt, so the
                // tokens copied below are whatever recover leaves in the session state.
                SessionManager.recover()

                attempt = RequestAttempt.createAttempt(
                    attempt.request, attempt.script, attempt.attempts - 1
                )
                // Only the token for the current login type is sent, with the other nulled; any
                // other login type leaves the user block unchanged.
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    attempt.request.user?.access_token = SessionManager.state.accessToken
                    attempt.request.user?.minotec_token = null
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    attempt.request.user?.minotec_token = SessionManager.state.minotecToken
                    attempt.request.user?.access_token = null
                }
                continue
            }
            // Reached on success, on a failure with no budget left, or on "auth" with attempts
            // below zero.
            break
        }

        // on a local failure the caller gets an empty response carrying the error
        if (error != "") {
            response = codec.fromJson(FetchMinotecTokenResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.message = error
        }

        /**
         * The unchecked cast relies on the response having been parsed as FetchMinotecTokenResponse
         * above.
         */
        val result = response as FetchMinotecTokenResponse
        /**
         * Bonus and piece counts are stored only when some login type is active.
         */
        result.user_state?.let { userState ->
            if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                SessionManager.state.bfBonus = userState.bfbonus
                SessionManager.state.galPieces = userState.gal_pieces
            }
        }

        /**
         * Google logins keep the returned token and drop the access token, matching the token
         * choice made when resending.
         */
        result.user?.let { user ->
            if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                SessionManager.state.minotecToken = user.minotec_token
                SessionManager.state.accessToken = null
            }
        }

        return result
    }
}
