/*
 * Sends a cats request to a server script, parses the reply and copies returned user state and
 * tokens into SessionManager. getNewCats loops: each pass serializes the current RequestAttempt,
 * sends it, and either parses a response or records an error text. The canRetry flag then decides
 * whether another pass sends again or the next pass returns. An auth error blanks the stored
 * credential, refreshes the session and rewrites the request's user tokens before resending.
 */
package app.blitz2

import ads.signals.AppLog
import analytics.Analytics
import android.util.Log
import app.support.StringFormat
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNewCatsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import errors.ExceptionFormatter
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import R.Logger

// Server calls; getNewCats retries failed requests while attempts remain and
// refreshes the login token when the server reports an auth error.
object ServerApi {

    val TAG: String = ServerApi::class.java.simpleName

    var apiUrl = "https://api.example"
    var storageUrl = "https://files.example"

    lateinit var sharedText: String
        private set

    class IndexedItem<T>(val index: Int, val item: T)

    suspend fun getNewCats(nLastMove: List<String>?, galPieceUsed: ArrayList<String>): GetNewCatsResponse {

        val retries = 0
        val jsonParser = JsonCodec()

        /**
         * The attempt budget passed here is retries, which is zero, so send and parse failures
         * retry only while attempts is above zero, whereas the auth branch also accepts zero.
         */
        var attempt = RequestAttempt(GetNewCatsRequest(nLastMove, galPieceUsed), buildScriptUrl("cnp_cats_and2.php"), retries)
        /**
         * Kept so retry log lines show the first attempt's budget rather than the shrinking one of
         * the current attempt.
         */
        val original = attempt

        var rawResponse: x4.d_2? = null
        var error = ""
        var response: BaseResponse? = null
        var canRetry = true
        var counter = 0

        /**
         * canRetry starts true, so the first pass always sends; any pass that leaves it false
         * makes the next pass return.
         */
        while (true) {
            if (!canRetry) {
                // A nonempty error means the last send or parse failed, so any held response is
                // replaced by an empty parsed one and reported together with the error.
                if (error != "") {
                    // an empty response carrying the error
                    response = jsonParser.fromJson(GetNewCatsResponse::class.java, "{}")
                    AppLog.report(response,
                            "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse",
                            "system", error)
                }

                // State is copied only when the response carries it and a login exists; Google
                // logins also take the new token and drop pgCredentials.
                val userState = response?.user_state
                if (userState != null && SessionManager.loginType != SessionManager.LoginType.NONE) {
                    SessionManager.state.bfbonus    = userState.bfbonus
                    SessionManager.state.galPieces  = userState.gal_pieces
                }

                val user = response?.user
                if (user != null && SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.state.minotecToken    = user.minotec_token
                    SessionManager.state.pgCredentials  = null
                }

                return response as GetNewCatsResponse
            }

            if (counter != 0) {
                AppLog.info(StringFormat.format(counter, "retrying ", " of "), original.attempts, TAG)
                // Every resend after the first pass waits 1000 * 6 / 2 = 3000 ms.
                delay(1000L * 6 / 2)
            }

            // Set false before sending so a successful pass falls through to the return on the
            // next loop.
            canRetry = false
            val json = jsonParser.toJson(attempt.request)
            Logger.debug(AppLog.joinText("[SERVER]raw req:", json, ", script:"), attempt.script, TAG)

            try {
                rawResponse = sendRequest(ServerApi, json, attempt.script, null) as x4.d_2
                // Clearing error on success lets the next pass return the parsed response instead
                // of an empty error one.
                error = ""
            } catch (e: Exception) {
                error = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
                println(ExceptionFormatter.describe(e, StringBuilder("[SERVER]raw resp error:")))
                rawResponse = null
            }

            if (rawResponse != null) {
                val body = rawResponse.r
                try {
                    response = jsonParser.fromJson(GetNewCatsResponse::class.java, body as String)
                    Analytics.track(Log.d(TAG, "[SERVER]raw resp: " + body))
                } catch (e: Exception) {
                    error = "parse error"
                    Log.d(TAG, "parse error")
                    canRetry = attempt.attempts > 0
                }

            } else {
                Log.d(TAG, error)
                canRetry = attempt.attempts > 0
            }

            if (canRetry) {
                attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                counter++
            } else if (response != null && response.error == "auth" && attempt.attempts >= 0) {
                when (SessionManager.loginType) {
                    SessionManager.LoginType.FACEBOOK -> SessionManager.state.pgCredentials = ""
                    SessionManager.LoginType.GOOGLE -> SessionManager.state.minotecToken = ""
                    else -> {}
                }
                counter++
                SessionManager.refresh()
                canRetry = true
                error = "user token error"
                attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                val user = attempt.request.user
                // Only the credential for the current login type is set; the other one is nulled.
                when (SessionManager.loginType) {
                    SessionManager.LoginType.FACEBOOK -> {
                        user?.access_token   = SessionManager.state.pgCredentials
                        user?.minotec_token   = null
                    }
                    SessionManager.LoginType.GOOGLE -> {
                        user?.minotec_token   = SessionManager.state.minotecToken
                        user?.access_token   = null
                    }
                    else -> {}
                }
            }
        }
    }

}
