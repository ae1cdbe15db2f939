/*
 * Fetches recommendations from the server through a retrying request loop. Each pass serializes
 * the current attempt, sends it and parses the body. A failed send or parse, or an "auth" error
 * reply, builds a new attempt with the count lowered by one and repeats after a three-second
 * pause. An auth error also clears the stored token and renews the session through SessionManager
 * before the request is resent. After the loop, a remaining error yields an empty response that
 * carries that error, and bonus counts and the Google token from the reply are written back into
 * the session state.
 */
package app.blitz2

import ads.signals.AppLog
import android.util.Log
import R.Logger
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetRecommsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse
import errors.ErrorText
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import logging.LogSink
import text.TextBuilder

object ServerApi {
    val TAG = ServerApi::class.java.simpleName
    var puzzleUrl = "https://service.example"
    var storageUrl = "https://content.example"
    val apiUrl : String

    class IndexedValue<T>(val index: Int, val value: T)

    suspend fun fetchRecommendations(
        recs: List<String>
        , deep: Boolean
        , numRecs: Int
    )  : GetRecommsResponse {
        var startingAttempt = 0

        val serverRequest = GetRecommsRequest(recs, deep, numRecs)


        val SCRIPT_NAME = buildScriptUrl("cnp_recs.php")


        var retry = true
        val firstAttempt = RequestAttempt(serverRequest, SCRIPT_NAME, startingAttempt)
        var request = firstAttempt
        val jsonCodec = JsonCodec()

        /**
         * i counts the passes already made and only drives the retry log and the delay; the loop's
         * bound comes from the attempt count.
         */
        var i = 0; var parsedCnpResponse : BaseResponse? = null
        var errorString = ""
        while (retry) {
            retry = false
            // These are reset on each pass, so only the outcome of the final pass decides whether
            // an error response is built after the loop.
            errorString = ""
            parsedCnpResponse = null
            if (i != 0) {
                // the count shown is the attempts of the first request
                AppLog.appendAndLog(TextBuilder.withNumber(i, "retrying ", " of "), firstAttempt.attempts, TAG)
                // This suspends rather than blocks, so the caller's thread is free during the wait
                // between passes.
                delay(3_000)
            }

            //serialize request
            val reqString = jsonCodec.toJson(request.request)

            // only the size of the body is logged, it carries the user tokens
            Logger.appendAndLog(AppLog.concat("[SERVER]raw req:", "${reqString?.length} chars", ", script:"), request.script, TAG)


            val result = try {
                // The second element of the returned pair is read below as the response body text.
                sendRequest(this, reqString!!, request.script, null) as Pair<*, *>?
            } catch (e: Exception) {
                // A timeout is reported as "timeout"; other failures use their localized message,
                // or "unknown error" when there is none.
                errorString = when (e) {
                    is TimeoutCancellationException -> "timeout"
                    else -> e.localizedMessage ?: "unknown error"
                }
                println(ErrorText.appendMessage(e, StringBuilder("[SERVER]raw resp error:")))
                null
            }

            if (result != null) {
                try {
                    val str = result.second as String?
                    parsedCnpResponse = jsonCodec.fromJson(GetRecommsResponse::class.java, str) as BaseResponse?
                    LogSink.accept(Log.d(TAG, "[SERVER]raw resp: ${str?.length} chars"))
                } catch (e: Exception) {
                    errorString = "parse error"
                    Log.d(TAG, "parse error")
                    // A retry happens only while attempts stay above zero. For example, starting
                    // from 2, the failed passes are followed by passes at 1 and 0, so there are
                    // three sends in all. At 0 the loop ends with errorString still set.
                    if (request.attempts > 0) {
                        request = RequestAttempt.createAttempt(
                            request.request,
                            request.script,
                            request.attempts-1)
                        i++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorString)
                if (request.attempts > 0) {
                    request = RequestAttempt.createAttempt(
                        request.request,
                        request.script,
                        request.attempts-1)
                    i++
                    retry = true
                    continue
                }
            }

            // An "auth" error triggers another pass until attempts go below zero: the
            // stored token for the current login type is cleared, the session renewed, and the
            // request rebuilt with the fresh token.
            if (parsedCnpResponse != null && parsedCnpResponse.error == "auth" && request.attempts >= 0) {
                when(SessionManager.loginType) {
                    SessionManager.LoginType.FACEBOOK -> SessionManager.state.accessToken = ""
                    SessionManager.LoginType.GOOGLE -> SessionManager.state.minotecToken = ""
                    else ->{};
                }
                i++
                retry = true
                // The error text is cleared again at the start of the next pass. So if the last
                // allowed pass (attempts now -1) still gets "auth", that reply is returned
                // unchanged and no error is applied.
                errorString = "user token error"

                SessionManager.renewSession()

                // The attempt count is decremented here, so this path is bounded by the attempts
                // like the failure paths.
                request = RequestAttempt.createAttempt(
                    request.request,
                    request.script,
                    request.attempts-1)

                val colonIndex = request.request

                // The renewed token is written into the rebuilt request's user field for the
                // current login type, and the other token is set to null, so the next
                // serialization sends only one of them.
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                    colonIndex.user?.access_token =
                        SessionManager.state.accessToken
                    colonIndex.user?.minotec_token = null
                } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    colonIndex.user?.minotec_token =
                        SessionManager.state.minotecToken
                    colonIndex.user?.access_token = null
                }
            }
        }

        if(errorString != "") {
            // Parsing "{}" gives a blank response object, and the error text is attached to it, so
            // callers get a response rather than nothing.
            parsedCnpResponse = jsonCodec.fromJson(GetRecommsResponse::class.java, "{}") as BaseResponse?
            AppLog.applyError(parsedCnpResponse, "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse", "system", errorString)
        }

        /**
         * Bonus and piece counts are stored only for a logged-in user; a missing field becomes 0.
         */
        if(parsedCnpResponse?.user_state != null
            && SessionManager.loginType != SessionManager.LoginType.NONE) {
            SessionManager.run {
                state.bfBonus = parsedCnpResponse?.user_state?.bfbonus ?: 0
                state.galPieces = parsedCnpResponse?.user_state?.gal_pieces ?: 0
            }
        }

        //token update
        if(parsedCnpResponse?.user != null
            && SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
            // For Google logins, the reply's minotec token replaces the stored one and the access
            // token is dropped.
            SessionManager.state.apply {
                minotecToken = parsedCnpResponse?.user?.minotec_token
                accessToken = null
            }
        }

        return parsedCnpResponse as GetRecommsResponse
    }
    
}
