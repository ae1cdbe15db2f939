/*
 * Fetches a Blitz message id from the server with a suspending request loop that retries after
 * failures and after auth errors. getBlitzMessageId builds a RequestAttempt, passes its request
 * through the parser, posts the raw text and reads the body back into a GetBlitzMessageIdResponse.
 * A failed send or read is retried while the attempt count is positive, and an "auth" reply
 * refreshes the login through SessionManager before the request is sent again. On success the call
 * copies bonus counts and tokens from the reply into SessionManager.session.
 */
package app.blitz2

import B3.i_2
import V4.z0_2
import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzMessageIdRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse
import kotlinx.coroutines.delay

object ServerApi {
    /**
     * The simple class name, "ServerApi", is the tag for every log line written here.
     */
    val TAG: String = ServerApi::class.java.getSimpleName()

    var puzzleUrl = "https://puzzle.example"
    var storageUrl = "https://storage.example"
    val apiUrl: String

    class IndexedValue<T>(@JvmField val index: Int, @JvmField val value: T)

    suspend fun getBlitzMessageId(): GetBlitzMessageIdResponse {
        /**
         * Starting with 0 attempts means a network or read failure is not retried, while an auth
         * reply still gets one refresh and resend.
         */
        val firstAttempt = RequestAttempt(
            GetBlitzMessageIdRequest(),
            buildScriptUrl("blitz_prep_sharemsg.php"),
            0
        )
        /**
         * One parser instance both produces the raw request and reads every reply in the loop.
         */
        val parser = i_2()
        var attempt = firstAttempt
        var retry = 0
        var error = ""
        var needRequest = true
        var response: BaseResponse? = null
        // Repeats the request on network or parse failure while attempts remain,
        // and after refreshing the login token when the server reports an auth error.
        while (needRequest) {
            // The first pass runs at once; every later pass, auth retries included, waits 3
            // seconds first.
            if (retry != 0) {
                Log.d(TAG, "retrying $retry of ${firstAttempt.attempts}")
                delay(3000L)
            }
            // Cleared on each pass, so the fallback after the loop sees only the last pass's
            // failure.
            error = ""
            val raw = parser.f(attempt.request)
            Log.d(TAG, "[SERVER]raw req:$raw, script:${attempt.script}")
            // The loop stops unless one of the failure or auth branches below sets this back to
            // true.
            needRequest = false
            val result = try {
                postRaw(raw!!, attempt.script, null)
            } catch (e: Exception) {
                // An exception of type z0_2 is recorded as "timeout"; other exceptions keep their
                // localized message.
                error = if (e is z0_2) "timeout" else e.localizedMessage ?: "unknown error"
                println("[SERVER]raw resp error:${e.message}")
                null
            }
            if (result != null) {
                val body = result.r
                try {
                    response = parser.b(GetBlitzMessageIdResponse::class.java, body as String) as BaseResponse?
                    Log.d(TAG, "[SERVER]raw resp: $body")
                } catch (e: Exception) {
                    error = "parse error"
                    Log.d(TAG, "parse error")
                    if (attempt.attempts > 0) {
                        // Each retry copies the attempt with one fewer remaining, so retries are
                        // bounded by the starting count.
                        attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                        retry++
                        needRequest = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, error)
                if (attempt.attempts > 0) {
                    attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                    retry++
                    needRequest = true
                    continue
                }
            }
            // An auth error retries until attempts go below zero; each pass clears the token for
            // the current login type before refreshing
            // it.
            if (response != null && response.error == "auth" && attempt.attempts >= 0) {
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    SessionManager.session.accessToken = ""
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    SessionManager.session.minotecToken = ""
                }
                retry++
                SessionManager.refreshLogin()
                needRequest = true
                error = "user token error"
                // Decrementing here ends the auth loop: starting from 0, the first auth reply
                // resends with -1, and a second auth reply is then returned as it is.
                attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                val loginType = SessionManager.loginType
                val retryRequest = attempt.request
                // The refreshed token for the active login type goes into the request's user, and
                // the other token is nulled so only one is sent.
                if (loginType == LoginType.FACEBOOK) {
                    retryRequest.user?.access_token = SessionManager.session.accessToken
                    retryRequest.user?.minotec_token = null
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    retryRequest.user?.minotec_token = SessionManager.session.minotecToken
                    retryRequest.user?.access_token = null
                }
            }
        }
        /**
         * Any failure left on the last pass replaces the reply with an empty one marked "system"
         * that carries the failure text.
         */
        if (error != "") {
            response = parser.b(GetBlitzMessageIdResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.error_msg = error
        }
        if (response?.user_state != null) {
            if (SessionManager.loginType != LoginType.NONE) {
                // Missing bonus values are stored as 0, and only when someone is logged in.
                SessionManager.session.bfBonus = response.user_state?.bfbonus ?: 0
                SessionManager.session.galPieces = response.user_state?.gal_pieces ?: 0
            }
        }
        if (response?.user != null) {
            // For Google logins, the token returned by the server replaces the stored one and the
            // access token is cleared.
            if (SessionManager.loginType == LoginType.GOOGLE) {
                SessionManager.session.minotecToken = response.user?.minotec_token
                SessionManager.session.accessToken = null
            }
        }
        return response as GetBlitzMessageIdResponse
    }

}
