package app.blitz2

import B3.i_2
import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetGalPiecesRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetGalPiecesResponse
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import util.ResponseHelpers

object ServerApi {
    val TAG = ServerApi::class.java.simpleName

    /**
     * Picks the API base address by build type: the debug build uses the first address and the
     * release build uses the second.
     */
    val apiUrl = if (BuildConfig.DEBUG) "http://172.20.23.175/" else "https://api.example"

    var puzzleUrl = "https://puzzle.example"
    var storageUrl = "https://storage.example"
    /**
     * Sends one gal-pieces request and loops until `run` stays false. Transport and parse failures
     * retry only while `retries` is above zero. An auth error retries while `retries` is zero or
     * more. Each retry spends one retry. The session account is then updated from the final
     * response.
     */
    suspend fun fetchGalPieces(galId: Int, getPacks: Boolean?): GetGalPiecesResponse {
        val req = GetGalPiecesRequest(galId, getPacks)

        // The third argument becomes `reqAttempt.retries`. With 0, transport and parse failures
        // never retry, and only one auth retry is possible.
        val firstAttempt = RequestAttempt(req, buildScriptUrl("gal_pieces.php"), 0)
        var reqAttempt = firstAttempt

        val jsonCodec = i_2()
        var timesExecuted = 0
        var error = ""
        var response: BaseResponse? = null
        var run = true

        while (run) {
            // Each pass starts clean, so an error or response from an earlier attempt cannot leak
            // into the final result.
            error = ""
            response = null

            if (timesExecuted != 0) {
                Log.d(TAG, "retrying $timesExecuted of ${firstAttempt.retries}")
                delay(3000)
            }

            val reqJson = jsonCodec.f(reqAttempt.request)
            Log.d(TAG, "[SERVER]raw req:$reqJson, script:${reqAttempt.script}")
            // Stopping is the default. Only the retry branches below set `run` back to true.
            run = false

            val rawResponse = try {
                sendRequest(this, reqJson, reqAttempt.script, null)
            } catch (e: Exception) {
                // A coroutine timeout gets the fixed label "timeout". Other exceptions use their
                // message, or a generic text when the message is null.
                error = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:$e")
                null
            }

            if (rawResponse != null) {
                val responseText = rawResponse.r

                try {
                    response = jsonCodec.b(GetGalPiecesResponse::class.java, responseText)
                    Log.d(TAG, "[SERVER]raw resp: $responseText")
                } catch (e: Exception) {
                    error = "parse error"
                    Log.d(TAG, "parse error")
                    // With no retries left, execution falls through with `error` set and
                    // `response` still null. The auth check is then skipped and the loop ends.
                    if (reqAttempt.retries > 0) {
                        reqAttempt =
                            reqAttempt.copy(reqAttempt.request, reqAttempt.script, reqAttempt.retries - 1)
                        timesExecuted++
                        run = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, error)
                if (reqAttempt.retries > 0) {
                    reqAttempt =
                        reqAttempt.copy(reqAttempt.request, reqAttempt.script, reqAttempt.retries - 1)
                    timesExecuted++
                    run = true
                    continue
                }
            }

            // expired token: clear it, log in again and resend with the new token
            if (response != null && response.error == "auth" && reqAttempt.retries >= 0) {
                with(SessionManager) {
                    if (loginType == SessionManager.LoginType.FACEBOOK) {
                        account.accessToken = ""
                    } else if (loginType == SessionManager.LoginType.GOOGLE) {
                        account.minotecToken = ""
                    }
                }

                timesExecuted++
                run = true
                error = "user token error"
                SessionManager.refreshLogin()

                // The fresh token for the current login type goes into the request, and the other
                // token is nulled, so the resend carries only one.
                reqAttempt = reqAttempt.copy(reqAttempt.request, reqAttempt.script, reqAttempt.retries - 1)
                with(SessionManager) {
                    if (loginType == SessionManager.LoginType.FACEBOOK) {
                        reqAttempt.request.user?.access_token = account.accessToken
                        reqAttempt.request.user?.minotec_token = null
                    } else if (loginType == SessionManager.LoginType.GOOGLE) {
                        reqAttempt.request.user?.minotec_token = account.minotecToken
                        reqAttempt.request.user?.access_token = null
                    }
                }
            }
        }

        // error checks
        if ("" != error) {
            response = jsonCodec.b(GetGalPiecesResponse::class.java, "{}")

            ResponseHelpers.setSystemError(
                response,
                "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse",
                "system",
                error
            )
        }

        // Bonus and piece counts reach the account only when someone is logged in.
        response?.user_state?.let {
            with(SessionManager) {
                if (loginType != SessionManager.LoginType.NONE) {
                    account.bfBonus = it.bfbonus
                    account.galPieces = it.gal_pieces
                }
            }
        }

        // For Google logins, a user block in the response replaces the stored token and clears
        // `accessToken`.
        response?.user?.let {
            with(SessionManager) {
                if (loginType == SessionManager.LoginType.GOOGLE) {
                    account.minotecToken = it.minotec_token
                    account.accessToken = null
                }
            }
        }

        return response as GetGalPiecesResponse
    }

    /**
     * Pairs a value with an integer index.
     */
    class IndexedValue<T>(val index: Int, val value: T)

}
