/*
 * Fetches the notification list from the game server and keeps SessionManager state in step with
 * the reply. getNotificationList serializes a request, sends it through sendRequest and parses the
 * reply. It loops while retry is set, and the attempt count carried in RequestAttempt serves as
 * the budget for resends. An auth error clears the current login's token, refreshes the session
 * and resends. A failure left in errorFlag after the loop becomes a response whose error is
 * "system".
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNotificationListRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import settings.AppSettings
import x4.d_2

object ServerApi {

    private val TAG = ServerApi::class.java.simpleName
    private const val PUZZLE_PLUS_HOST = "game-server.example"
    private const val PUZZLE_PLUS_STORAGE_HOST = "game-storage.example"

    private var puzzleUrl = "https://${PUZZLE_PLUS_HOST}"
    private var storageUrl = "https://${PUZZLE_PLUS_STORAGE_HOST}"
    private val apiUrl: String

    class IndexedValue<T>(val index: Int, val value: T)

    suspend fun getNotificationList(): GetNotificationListResponse {
        val gnlReq = GetNotificationListRequest(AppSettings.instance.appId)
        /**
         * The budget starts at 0, so the attempts > 0 guards below never resend after a network or
         * parse failure; only the auth branch, which accepts 0, can loop.
         */
        val firstAttempt = RequestAttempt(request = gnlReq, script = buildScriptUrl("ntfcen_get.php"), attempts = 0)
        var nextAttempt = firstAttempt
        val mapper = JsonCodec()
        var retry: Boolean
        var retries = 0
        var errorFlag = ""
        var getNotificationListResponse: BaseResponse? = null
        do {
            retry = false

            if (retries != 0) {
                Log.d(TAG, "retrying $retries of ${firstAttempt.attempts}")
                delay(3000)
            }
            // Both are reset on each pass, so an error or response from an earlier pass, such as
            // "user token error", doesn't carry into this pass's outcome.
            errorFlag = ""
            getNotificationListResponse = null

            val requestJsonString = mapper.serialize(nextAttempt.request)
            Log.d(TAG, "[SERVER]req script:" + nextAttempt.script)
            var serverJsonResponse: d_2? = null
            try {
                serverJsonResponse = sendRequest(this@ServerApi, requestJsonString, nextAttempt.script, null) as d_2
            } catch (ex: Exception) {
                // A timeout becomes "timeout"; other exceptions use their localized message, or
                // "unknown error" when that is null.
                errorFlag = when (ex) {
                    is TimeoutCancellationException -> "timeout"
                    else -> ex.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:${ex.message}")
            }

            if (serverJsonResponse != null) {
                val serverResponse = serverJsonResponse.r as String

                try {
                    getNotificationListResponse = mapper.parse(GetNotificationListResponse::class.java, serverResponse) as BaseResponse
                    Log.d(TAG, "[SERVER]resp parsed")
                } catch (ex: Exception) {
                    // When no resend is possible, control falls through with a null response, so
                    // the auth check is skipped, the loop ends, and errorFlag becomes the "system"
                    // error below.
                    errorFlag = "parse error"
                    Log.d(TAG, "parse error")
                    if (nextAttempt.attempts > 0) {
                        nextAttempt = RequestAttempt.createAttempt(nextAttempt.request, nextAttempt.script, nextAttempt.attempts - 1)
                        retries++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorFlag)
                if (nextAttempt.attempts > 0) {
                    nextAttempt = RequestAttempt.createAttempt(nextAttempt.request, nextAttempt.script, nextAttempt.attempts - 1)
                    retries++
                    retry = true
                    continue
                }
            }
            // The server rejected the session token: clear it, refresh the session and resend with the new token
            if (getNotificationListResponse?.error == "auth" && nextAttempt.attempts >= 0) {
                if (SessionManager.loginType === SessionManager.LoginType.FACEBOOK) {
                    SessionManager.state.accessToken = ""
                } else if (SessionManager.loginType === SessionManager.LoginType.GOOGLE) {
                    SessionManager.state.authToken = ""
                }

                retries++
                retry = true
                SessionManager.refreshSession()
                errorFlag = "user token error"
                // Auth retries also use up the attempt budget; this branch is entered until
                // attempts go below zero.
                nextAttempt = RequestAttempt.createAttempt(nextAttempt.request, nextAttempt.script, nextAttempt.attempts - 1)

                // Only one credential goes on the request: the refreshed token for the current
                // login type, with the other token nulled.
                if (SessionManager.loginType === SessionManager.LoginType.FACEBOOK) {
                    nextAttempt.request.user?.access_token = SessionManager.state.accessToken
                    nextAttempt.request.user?.minotec_token = null
                } else if (SessionManager.loginType === SessionManager.LoginType.GOOGLE) {
                    nextAttempt.request.user?.minotec_token = SessionManager.state.authToken
                    nextAttempt.request.user?.access_token = null
                }

            }
        } while (retry)

        var filledResponse = getNotificationListResponse
        if (errorFlag != "") {
            // The response is parsed from an empty JSON object, so apart from error and error_msg
            // its fields hold whatever the parser gives missing keys.
            filledResponse = mapper.parse(GetNotificationListResponse::class.java, "{}") as BaseResponse
            filledResponse.error = "system"
            filledResponse.error_msg = errorFlag
        }

        /**
         * Counters are stored only for a logged-in user; a missing bfbonus or gal_pieces is stored
         * as 0.
         */
        if (filledResponse?.user_state != null && SessionManager.loginType !== SessionManager.LoginType.NONE) {
            SessionManager.state.bfbonus = filledResponse.user_state?.bfbonus ?: 0
            SessionManager.state.galPieces = filledResponse.user_state?.gal_pieces ?: 0
        }
        /**
         * For Google logins the server may issue a new minotec token. It replaces authToken, and
         * accessToken is cleared.
         */
        if (filledResponse?.user != null && SessionManager.loginType === SessionManager.LoginType.GOOGLE) {
            SessionManager.state.authToken = filledResponse.user?.minotec_token
            SessionManager.state.accessToken = null
        }
        return filledResponse as GetNotificationListResponse
    }

}
