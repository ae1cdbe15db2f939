/*
 * Fetches the blitz board for one level from the server. It retries after transport and parse
 * failures and renews the session when the server answers with an "auth" error. Each pass
 * serializes the current request attempt, sends it and parses the reply. A failure lowers the
 * attempt's remaining retries and loops again after a three-second pause. After the loop, any
 * leftover error becomes a synthetic "system" response, and bonus counts and Google tokens from
 * the reply are copied into SessionManager.state.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzBoardRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {

    val TAG = ServerApi::class.java.simpleName!!

    var puzzleUrl: String = "https://api.example"
    var storageUrl: String = "https://files.example"
    val apiUrl: String

    class IndexedValue<out T>(val index: Int, val value: T)

    suspend fun getBlitzBoard(level: Int): GetBlitzBoardResponse {
        var response: BaseResponse? = null
        var errorString = ""
        /**
         * The request asks for a single ShowBoard entry for the given level, and its other
         * arguments are fixed.
         */
        var req = GetBlitzBoardRequest(listOf(GetBlitzBoardRequest.ShowBoard(level, false, 0, 100)))
        val firstAttempt = RequestAttempt(req, buildScriptUrl("blitz_get_board.php"), 0)
        var requestAttempt = firstAttempt
        val converter = JsonCodec()
        var attemptCount = 0
        while (true) {
            if (attemptCount != 0) {
                // attemptCount counts the passes already made, so the first send skips this log
                // line and the delay.
                Log.d(TAG, "retrying " + Integer.toString(attemptCount) + " of " + Integer.toString(firstAttempt.attempts))
                delay(3000L)
            }
            val reqJson = converter.toJson(requestAttempt.request)
            // Both are reset on each pass so that an error from an earlier pass, including "user
            // token error", does not carry into the result when a later pass succeeds.
            errorString = ""
            response = null
            Log.d(TAG, "[SERVER]raw req, script:" + requestAttempt.script)
            val resp = try {
                sendRequest(reqJson, requestAttempt.script, null)
            } catch (e: Exception) {
                // A coroutine timeout is reported as "timeout", and other exceptions use their
                // localized message or "unknown error".
                errorString = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.getLocalizedMessage() ?: "unknown error"
                }
                System.out.println("[SERVER]raw resp error:$e")
                null
            }
            if (resp != null) {
                try {
                    response = converter.fromJson(
                        GetBlitzBoardResponse::class.java,
                        resp.r as String
                    ) as BaseResponse?
                    Log.d(TAG, "[SERVER]raw resp: " + (resp.r as String).length + " chars")
                } catch (e: Exception) {
                    errorString = "parse error"
                    Log.d(TAG, "parse error")
                    // With no retries left, the loop falls through with response still null, so
                    // the auth check fails and the loop exits with "parse error" kept for the
                    // system response.
                    if (requestAttempt.attempts > 0) {
                        requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                        attemptCount++
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorString)
                if (requestAttempt.attempts > 0) {
                    requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                    attemptCount++
                    continue
                }
            }
            // An "auth" error clears the stored token for the current login type, renews the
            // session and loops again until retries go below zero.
            if (response != null && response.error == "auth" && requestAttempt.attempts >= 0) {
                // The session token was rejected: drop it, renew the session and resend with the new token
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    SessionManager.state.accessToken = ""
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.state.minotecToken = ""
                }
                attemptCount++
                errorString = "user token error"
                SessionManager.refreshSession()
                requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                val baseRequest = requestAttempt.request
                // Only the token for the active login type is written, and the other token is set
                // to null. If user is null, the request is resent unchanged.
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    baseRequest.user?.access_token = SessionManager.state.accessToken
                    baseRequest.user?.minotec_token = null
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    baseRequest.user?.minotec_token = SessionManager.state.minotecToken
                    baseRequest.user?.access_token = null
                }
                continue
            } else {
                break
            }
        }
        if (errorString != "") {
            // No usable response: return an empty one that carries the error
            response = converter.fromJson(GetBlitzBoardResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.message = errorString
        }
        /**
         * Counts missing from user_state default to 0, and nothing is stored when no one is logged
         * in.
         */
        if (response != null && response.user_state != null && SessionManager.loginType != SessionManager.LoginType.NONE) {
            SessionManager.state.bfBonus = response.user_state?.bfbonus ?: 0
            SessionManager.state.galPieces = response.user_state?.gal_pieces ?: 0
        }
        /**
         * For Google logins, the token returned by the server replaces the stored one and
         * accessToken is cleared.
         */
        if (response?.user != null && SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
            SessionManager.state.minotecToken = response.user?.minotec_token
            SessionManager.state.accessToken = null
        }
        return response as GetBlitzBoardResponse
    }
}
