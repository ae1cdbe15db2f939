/*
 * Posts a JSON request to a server script and decodes the reply into the caller's response type.
 * HttpPost loops over attempts, resending after failures and after an "auth" error, and counts
 * down the allowance held in RequestAttempt. Once the loop ends, any failure is turned into a
 * response object, so callers read errors from the response instead of catching exceptions. The
 * final response then updates the shared SessionManager.session counters and tokens.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.MarkGalImageRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.MarkGalImageResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {
    private val TAG: String = this.javaClass.simpleName
    private const val PUZZLE_DEFAULT_URL = "https://api.example"
    private const val STORAGE_DEFAULT_URL = "https://files.example"

    val apiUrl: String
    var puzzleUrl: String = PUZZLE_DEFAULT_URL
    var storageUrl: String = STORAGE_DEFAULT_URL

    class HttpResult<T>(val code: Int, val data: T)

    suspend fun markGalImage(galImageId: String): MarkGalImageResponse? {
        /**
         * Returns the parsed response. On failure it returns a response with error "system"
         * instead of throwing.
         */
        return HttpPost<MarkGalImageRequest, MarkGalImageResponse>(buildScriptUrl("completed_mark.php"), MarkGalImageRequest(galImageId))
    }

    /**
     * Inline with a reified RESP so that RESP::class.java can pick the decoding class at run time.
     */
    private suspend inline fun <REQ : BaseRequest, reified RESP : BaseResponse> HttpPost(url: String, z: REQ): RESP {
        val json = JsonCodec()
        // Starts with an allowance of 0. A transport or parse failure is therefore not retried,
        // and an auth error is resent once: 0 passes the check at the auth branch, drops to -1,
        // and the next pass breaks.
        val initial = RequestAttempt(z, url, 0)
        var attempts = initial

        var resp: BaseResponse? = null
        var exdata = ""
        var retry = 0
        do {
            // Clears the error from the previous pass, so only the last attempt's failure is
            // reported.
            exdata = ""
            if (retry != 0) {
                Log.d(TAG, "retrying " + retry + " of " + initial.attempts)
                delay(3000)
            }

            val req = json.toJson(attempts.request)
            Log.d(TAG, "[SERVER]raw req:" + req + ", script:" + attempts.script)
            val response = try {
                sendRequest(req, attempts.script, null)
            } catch (e: Exception) {
                // A timeout is reported as "timeout". Other exceptions are reported by their
                // message, with a fallback when the message is null.
                exdata = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
                val tag = "[SERVER]raw resp error:"
                println(tag + e.message)
                null
            }

            if (response != null)
            {
                try {
                    // A failed cast throws inside this try and is reported as a parse error, just
                    // like malformed JSON.
                    val data = response.first as String
                    resp = json.fromJson(RESP::class.java, data) as BaseResponse
                    Log.d(TAG, "[SERVER]raw resp: " + data)
                } catch (e: Exception) {
                    exdata = "parse error"
                    Log.d(TAG, exdata)
                    if (attempts.attempts > 0) {
                        attempts = RequestAttempt(attempts.request, attempts.script, attempts.attempts - 1)
                        retry++
                        continue
                    }
                }
            }
            else {
                Log.d(TAG, exdata)
                if (attempts.attempts > 0) {
                    attempts = RequestAttempt(attempts.request, attempts.script, attempts.attempts - 1)
                    retry++
                    continue
                }
            }

            // Auth failures resend only while attempts are not negative, so a server that keeps
            // answering "auth" ends this loop once they run out.
            if (resp != null && resp.error == "auth" && attempts.attempts >= 0) {
                // Clears the token the server rejected before refreshLogin is called.
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    SessionManager.session.facebookToken = ""
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.session.minotecToken = ""
                }
                retry++
                exdata = "user token error"
                SessionManager.refreshLogin()

                // Resend with the tokens of the refreshed session
                attempts = RequestAttempt(attempts.request, attempts.script, attempts.attempts - 1)
                val request = attempts.request
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    // Only one of the two tokens stays set on the resent request, matching the
                    // current login type.
                    request.user?.access_token = SessionManager.session.facebookToken
                    request.user?.minotec_token = null
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    request.user?.minotec_token = SessionManager.session.minotecToken
                    request.user?.access_token = null
                }
                continue
            }
            break
        } while (true)

        // A failed request still yields a response that carries the error
        if (exdata != "") {
            // Decoding "{}" gives an empty RESP, which then carries the error.
            resp = json.fromJson(RESP::class.java, "{}") as BaseResponse
            resp.error = "system"
            resp.message = exdata
        }

        // Bonus and piece counts are copied only while a user is logged in. A missing value is
        // stored as 0.
        if (resp?.user_state != null) {
            if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                SessionManager.session.bfBonus = resp.user_state?.bfbonus ?: 0
                SessionManager.session.galPieces = resp.user_state?.gal_pieces ?: 0
            }
        }
        if (resp?.user != null) {
            // For Google logins, the token from the response replaces the session's token and the
            // Facebook token is cleared.
            if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                SessionManager.session.minotecToken = resp.user?.minotec_token
                SessionManager.session.facebookToken = null
            }
        }

        return resp as RESP
    }
}
