/*
 * Sends the result of a blitz round to the game server and writes the reply into session state.
 * finishBlitz first waits for a push token. It then loops over request attempts: each pass
 * encodes, sends and decodes, then either retries with a smaller budget or leaves the loop. An
 * "auth" reply clears the stored login token, refreshes the session and resends. After the loop,
 * bonus, pieces and tokens from the reply are written into SessionManager.state as a side effect.
 */
package app.blitz2

import ads.signals.AppLog
import analytics.Analytics
import android.annotation.SuppressLint
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FinishBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FinishBlitzResponse
import errors.ExceptionFormatter
import java.util.Locale
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import R.Logger
import push.TokenCompleteListener
import sync.ResultWaiter

object ServerApi
{
    val TAG = ServerApi::class.java.simpleName

    var puzzleUrl = "https://game.example"
    var storageUrl = "https://files.example"

    @SuppressLint("ConstantLocale")
    val apiUrl = "$puzzleUrl/${if (Locale.getDefault().language != "ko") "global/" else ""}"

    // Pairs a numeric code with a payload; @JvmField exposes both as plain fields to Java callers.
    class CodedValue<T>(
        @JvmField val code: Int,
        @JvmField val value: T
    )

    suspend fun finishBlitz(difficulty: Float, finish_time: Int, packageName: String): FinishBlitzResponse
    {
        // FCM 토큰을 받을 때까지 대기
        val tokenWaiter = ResultWaiter<String>()
        FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenCompleteListener(tokenWaiter))
        // Suspends until the listener hands the token to the waiter, so nothing is sent before the
        // token exists.
        val pushToken = tokenWaiter.await()

        val baseRequest = FinishBlitzRequest(difficulty, finish_time, packageName, pushToken)
        val url = buildScriptUrl("blitz_finish.php")
        // The budget starts at 0. A failed send or parse is retried only while the budget is above
        // zero. An auth reply still gets one refresh-and-resend, which takes the budget to -1.
        var currentAttempt = RequestAttempt(baseRequest, url, 0)
        val firstAttempt = currentAttempt
        val converter = JsonCodec()

        // Counts retry passes; it drives the 3-second pause and the log text.
        var attempts = 0
        var lastError = ""

        var response: FinishBlitzResponse? = null

        outer@ while (true)
        {
            if (attempts > 0)
            {
                AppLog.warn("retrying $attempts of ${firstAttempt.attempts}", TAG)

                // 3초 후 재시도
                delay(3000L)
            }
            // Cleared on each pass, so only the final pass decides whether the reply is treated as
            // failed.
            lastError = ""
            val strRequestOne = converter.encode(currentAttempt.request)
            Logger.debug("[SERVER]raw req:(hidden), script:${currentAttempt.script}", TAG)

            val rawResponse = try {

                sendRequest(strRequestOne!!, currentAttempt.script, null)

            } catch (e: Exception) {

                // A failure always leaves non-empty text here, because an empty lastError after
                // the loop means success.
                lastError = if(e is TimeoutCancellationException ) { "timeout" } else {e.getLocalizedMessage() ?: "unknown error"}
                println(ExceptionFormatter.format(e, "[SERVER]raw resp error:"))

                null
            }

            // The && skips decoding when sending threw, leaving parsed false.
            val parsed = rawResponse != null && run {
                try {
                    response = converter.decode(FinishBlitzResponse::class.java, rawResponse.second)
                    Analytics.track( Log.d(TAG, "[SERVER]raw resp:(hidden)" ) )
                    true
                } catch (e: Exception) {

                    lastError = "parse error"
                    Log.d(TAG, "parse error")
                    false
                }
            }
            if (!parsed)
            {
                // 요청 또는 파싱 실패 시 재시도
                if (rawResponse == null)
                {
                    Log.d(TAG, lastError)
                }
                // With the budget at zero, a failure falls through without a retry. response keeps
                // whatever an earlier pass decoded, and the non-empty lastError replaces it below.
                if (currentAttempt.attempts > 0)
                {
                    currentAttempt = RequestAttempt.createAttempt(currentAttempt.request, currentAttempt.script, currentAttempt.attempts -1)
                    attempts++
                    continue@outer
                }
            }

            // This branch loops again after refreshing the session until the budget goes below zero.
            if (response?.error == "auth" && currentAttempt.attempts >= 0) {
                // 유저 토큰 에러 시 세션 갱신 후 재시도
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    // Only the active login type's token is cleared, so refreshSession obtains a
                    // new one for it.
                    SessionManager.state.accessToken = ""
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    SessionManager.state.userToken = ""
                }
                attempts++
                lastError = "user token error"
                SessionManager.refreshSession()

                // 세션 갱신 후 최신 토큰값으로 요청 재생성
                currentAttempt = RequestAttempt.createAttempt(currentAttempt.request, currentAttempt.script, currentAttempt.attempts - 1)
                // The new attempt's request gets the refreshed token for the active login type,
                // and the other token is nulled.
                val req = currentAttempt.request

                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    req.user?.access_token = SessionManager.state.accessToken
                    req.user?.minotec_token = null
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    req.user?.minotec_token = SessionManager.state.userToken
                    req.user?.access_token = null
                }
                // The next pass resets lastError, so an auth retry that then succeeds counts as
                // success.
                continue@outer
            }

            break@outer
        }

        // 오류가 있으면 빈 response 객체로 대체
        if (lastError != "")
        {
            // The "{}" object stands in for the failed reply, so the code below still has a
            // response to work on.
            response = converter.decode(FinishBlitzResponse::class.java, "{}")

            // 오류 메시지 기록
            AppLog.record(response, "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse", "system", lastError)
        }

        // Bonus and piece counts are stored only when someone is logged in.
        response?.user_state?.let {
            if (SessionManager.loginType != LoginType.NONE)
            {
                SessionManager.state.bfBonus = it.bfbonus
                SessionManager.state.galPieces = it.gal_pieces
            }
        }
        // For Google logins the token returned by the server replaces the stored one, and the
        // access token is cleared.
        response?.user?.let {
            if (SessionManager.loginType == LoginType.GOOGLE)
            {
                SessionManager.state.userToken = it.minotec_token
                SessionManager.state.accessToken = null
            }
        }

        // The cast throws if response is still null.
        val finishResponse = response as FinishBlitzResponse
        // Positions are updated only for replies without an error.
        if (finishResponse.error == null)
        {
            finishResponse.updatePositions()
        }

        return finishResponse
    }
}
