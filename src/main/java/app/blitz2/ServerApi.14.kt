package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNoAuthSubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNoAuthSubscriptionResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {

    @JvmField
    val TAG: String = ServerApi::class.java.simpleName
    lateinit var apiUrl: String
    @JvmField
    var puzzleUrl = "https://puzzle.example"
    @JvmField
    var storageUrl = "https://storage.example"

    class ApiResult<T>(@JvmField val code: Int, @JvmField val data: T)

    // Checks purchase tokens without a login. On a server "auth" error the user token is refreshed
    // and the request is sent again; the received user state is stored in the session.
    suspend fun checkSubscription(token:String): GetNoAuthSubscriptionResponse {
        val request = GetNoAuthSubscriptionRequest(token)
        /**
         * Starting with 0 remaining attempts means a network or parse failure is not resent; only
         * a server "auth" error leads to another send.
         */
        val firstAttempt = RequestAttempt(request, buildScriptUrl("check_purchase_tokens.php"), 0)
        var attempt = firstAttempt

        val coder = JsonCodec()

        var errMsg = ""
        var response: BaseResponse? = null

        var isRetry = true
        var tries = 0

        while (isRetry) {
            isRetry = false
            if (tries > 0) {
                // wait before sending the request again
                Log.d(TAG, "retrying $tries of ${firstAttempt.attempts}")
                // The pause applies only before a resend, never before the first send, so each
                // resend costs 3 seconds more.
                delay(3000)
            }
            tries++

            errMsg = ""

            val rawReq = coder.toJson(attempt.request)
            // the request body carries user tokens, so only the script is logged
            Log.d(TAG, "[SERVER]raw req, script:${attempt.script}")
            var raw: Pair<*, *>? = null
            try {
                raw = sendRequest(this, rawReq!!, attempt.script, null) as Pair<*, *>?
            } catch (e: Exception) {
                // A coroutine timeout is reported as "timeout" so callers can tell it from other
                // failures, whose message falls back to "unknown error" when it is null.
                errMsg = if (e is TimeoutCancellationException) "timeout" else {
                    e.localizedMessage ?: "unknown error"
                }
                val message = "[SERVER]raw resp error:$e"
                println(message)
            }
            if (raw != null) {
                try {
                    val rawr = raw.second as String
                    response = coder.fromJson(GetNoAuthSubscriptionResponse::class.java, rawr)
                    // the response body may carry a user token, so only its size is logged
                    Log.d(TAG, "[SERVER]raw resp: ${rawr.length} chars")
                } catch (e: Exception) {
                    errMsg = "parse error"
                    Log.d(TAG, errMsg)

                    // parse error, auto retry
                    if (attempt.attempts > 0) {
                        // Each resend lowers the remaining count by one. For example, 2 remaining
                        // attempts allow up to 3 sends in all.
                        attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1 )
                        isRetry = true
                        continue
                    }
                }
            } else {
                // NW error
                Log.d(TAG, errMsg)

                // NW error, auto retry
                if (attempt.attempts > 0) {
                    attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1 )
                    isRetry = true
                    continue
                }
            }

            // refresh token and retry if server says so
            if (response != null && response.error == "auth" && attempt.attempts >= 0) {
                // This message is cleared when the next pass begins, so it never reaches the
                // default response.
                errMsg = "user token error"
                if (SessionManager.currentLoginType == SessionManager.LoginType.FACEBOOK) {
                    SessionManager.loggedUser.FaceBookToken = ""
                } else if (SessionManager.currentLoginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.loggedUser.GoogleToken = ""
                }
                // The token of the current login type is cleared before SessionManager.refresh()
                // runs.
                SessionManager.refresh()
                isRetry = true

                // resend with the refreshed token
                attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1 )
                if (SessionManager.currentLoginType == SessionManager.LoginType.FACEBOOK) {
                    // A Facebook login sends its token as access_token, and a Google login sends
                    // its token as minotec_token. The other field is set to null, so the resend
                    // carries only one token.
                    attempt.request.user?.access_token = SessionManager.loggedUser.FaceBookToken
                    attempt.request.user?.minotec_token = null
                } else if (SessionManager.currentLoginType == SessionManager.LoginType.GOOGLE) {
                    attempt.request.user?.minotec_token = SessionManager.loggedUser.GoogleToken
                    attempt.request.user?.access_token = null
                }
                continue
            }
        }

        // build default response if failed or parse error
        if(errMsg != "") {
            // A failed final pass replaces any response parsed earlier with an empty one marked
            // "system". The failure text is kept in message.
            response = coder.fromJson(GetNoAuthSubscriptionResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.message = errMsg
        }

        if(response?.user_state != null)
        {
            // The server's user state is copied only while someone is logged in. Missing counters
            // become 0.
            if(SessionManager.currentLoginType != SessionManager.LoginType.NONE) {
                SessionManager.loggedUser.BFBonus = response.user_state?.bfbonus ?: 0
                SessionManager.loggedUser.GalPieces = response.user_state?.gal_pieces  ?: 0
            }
        }

        if(response?.user != null)
        {
            // A token returned by the server is kept only for a Google login, and the Facebook
            // token is cleared at the same time.
            if(SessionManager.currentLoginType == SessionManager.LoginType.GOOGLE) {
                SessionManager.loggedUser.GoogleToken = response.user?.minotec_token
                SessionManager.loggedUser.FaceBookToken = null
            }
        }

        return response as GetNoAuthSubscriptionResponse
    }
}
