/*
 * Builds and sends one subscription update request, then turns the outcome into a
 * SubscriptionResponse. Each pass encodes the request, sends it, and decodes the reply. A send or
 * parse failure leads to another pass only while request.attempts is above zero, and each new pass
 * is a fresh attempt with one fewer attempt left. SessionManager's login type chooses which token
 * field goes into the request and which stored token is cleared or replaced. After the loop, the
 * response's user state and the Google server token are written back into sessionState.
 */
package app.blitz2

import android.util.Log
import app.support.StringFormat
import json.JsonCodec
import ads.signals.AppLog
import R.Logger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import analytics.Analytics
import diagnostics.ExceptionFormatter
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SubscriptionResponse

// This file holds one part of the ServerApi object: the subscription update call, which sends
// the request, retries on errors and refreshes login tokens when the server rejects them.
// Used here, declared in other parts:
//   suspend fun sendRequest(api: ServerApi, request: String, script: String, list: List<String>?)
//   fun buildScriptUrl(script: String): String
//   class RequestAttempt(request: BaseRequest, script: String, attempts: Int) and RequestAttempt.createAttempt(...)
object ServerApi {

    /**
     * Evaluates to "ServerApi" and is passed as the tag to every log call below.
     */
    @JvmField
    val TAG: String = ServerApi::class.java.simpleName
    @JvmField
    val apiUrl: String
    @JvmField
    var puzzleUrl = "https://game-server.example"
    @JvmField
    var storageUrl = "https://file-server.example"

    class IndexedValue<out T>(@JvmField val index: Int, @JvmField val value: T)

    /**
     * Always returns a non-null SubscriptionResponse; failures come back as an error set on an
     * otherwise empty response, not as a thrown exception.
     */
    suspend fun updateSubscription(mode: String): SubscriptionResponse {
        var request = RequestAttempt(SubscriptionRequest(mode, true), buildScriptUrl("subs_update.php"), 0)
        /**
         * Keeps the first attempt so the retry log can show the original attempt budget after
         * request has been replaced.
         */
        val defRequest = request
        val serializer = JsonCodec()
        /**
         * Counts retries and token refreshes; zero means the first pass, which is sent without
         * waiting.
         */
        var count = 0
        var error = ""
        var response: BaseResponse? = null
        var auth = false
        /**
         * Limits the token refresh to a single time per call, so a server that keeps answering
         * "auth" cannot loop forever.
         */
        var authRefreshed = false
        while (true) {
                // After a refresh, the request is rebuilt and given the new token. Facebook logins
                // send access_token, Google logins send minotec_token, and the other field is
                // nulled; other login types keep their tokens unchanged.
                if (auth) {
                    // Retry after a token refresh with the current session token
                    auth = false
                    request = RequestAttempt.createAttempt(request.request, request.script, request.attempts - 1)
                    if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                        request.request.user?.access_token = SessionManager.sessionState.accessToken
                        request.request.user?.minotec_token = null
                    } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                        request.request.user?.minotec_token = SessionManager.sessionState.serverToken
                        request.request.user?.access_token = null
                    }
                }
                // A retry logs something like "retrying 1 of N" and then waits 3000 ms before
                // sending again.
                if (count != 0) {
                    AppLog.appendAndLog(StringFormat.join(count, "retrying ", " of "), defRequest.attempts, TAG)
                    delay(3000L)
                }
                // Clears any error from an earlier pass so that a later successful pass is not
                // reported as a failure.
                error = ""
                val rawString = serializer.encode(request.request)
                Logger.appendAndLog(AppLog.concat("[SERVER]raw req:", rawString, ", script:"), request.script, TAG)
                val rawResponse = try {
                    sendRequest(this, rawString, request.script, null)
                } catch (e: Exception) {
                    // Timeouts get the fixed text "timeout"; other exceptions use their message,
                    // or "unknown error" when that message is null.
                    error = if (e is TimeoutCancellationException) "timeout" else (e.localizedMessage ?: "unknown error")
                    println(ExceptionFormatter.format(e, StringBuilder("[SERVER]raw resp error:")))
                    null
                }

                if (rawResponse != null) {
                    try {
                        val responseBuild = serializer.decode(SubscriptionResponse::class.java, rawResponse.r)
                        response = responseBuild as BaseResponse
                        Analytics.record(Log.d(TAG, "[SERVER]raw resp: ${rawResponse.r}"))
                    } catch (e: Exception) {
                        error = "parse error"
                        Log.d(TAG, error)
                        // With the initial budget of 0, a parse failure does not retry and falls
                        // through with error set.
                        if (request.attempts > 0) {
                            request =
                                RequestAttempt.createAttempt(request.request, request.script, request.attempts - 1)
                            count++
                            continue
                        }
                    }
                } else {
                    Log.d(TAG, error)
                    if (request.attempts > 0) {
                        request =
                            RequestAttempt.createAttempt(request.request, request.script, request.attempts - 1)
                        count++
                        continue
                    }
                }
                // A server "auth" error is not limited by attempts: the stale token is cleared,
                // the session refreshed and the loop restarts once; a repeated "auth" reply after
                // that refresh is returned to the caller. count grows only for the log line.
                if (response != null && response.error == "auth" && !authRefreshed) {
                    if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                        SessionManager.sessionState.accessToken = ""
                    } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                        SessionManager.sessionState.serverToken = ""
                    }
                    count++
                    SessionManager.refreshSession()
                    authRefreshed = true
                    auth = true
                    error = "user token error"
                    continue
                } else {
                    break
                }
        }
        /**
         * Only an error from the final pass reaches this point. In that case response may still
         * hold a reply decoded on an earlier pass, so it is replaced.
         */
        if (error != "") {
            // Decodes "{}" to get an empty response object that applyError can attach the error
            // text to.
            response = serializer.decode(SubscriptionResponse::class.java, "{}") as BaseResponse
            AppLog.applyError(
                response,
                "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse",
                "system",
                error
            )
        }
        /**
         * Bonus and gallery-piece counts are stored only when someone is logged in; a missing
         * field becomes 0.
         */
        if (response?.user_state != null) {
            if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                SessionManager.sessionState.bfBonus = response?.user_state?.bfbonus ?: 0
                SessionManager.sessionState.galPieces = response?.user_state?.gal_pieces ?: 0
            }
        }
        /**
         * For Google logins, the server may issue a new token; it replaces the stored one and the
         * access token is cleared.
         */
        if (response?.user != null) {
            if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                SessionManager.sessionState.serverToken = response?.user?.minotec_token
                SessionManager.sessionState.accessToken = null
            }
        }
        return response as SubscriptionResponse
    }

    /**
     * Copies puzzleUrl once, when the object is initialised; later changes to puzzleUrl do not
     * change apiUrl.
     */
    init {
        apiUrl = puzzleUrl
    }
}
