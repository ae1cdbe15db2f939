package app.blitz2

import B3.JsonCodec
import V4.delay
import V4.z0_2
import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BuyRevokedPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BuyRevokedPackResponse

object ServerApi {

    /**
     * Tag for every Log.d call in this object.
     */
    val TAG = ServerApi::class.java.simpleName

    // 本番サーバーのURL
    var puzzleUrl = "https://game-server.example"
    var storageUrl = "https://file-server.example"

    // コードと値の組
    class ApiResult<T>(val code: Int, val data: T)



    //========================================================================================================================================
    // 汎用
    suspend fun buyRevokedPack(pack: String?): BuyRevokedPackResponse {
        /**
         * The first attempt starts with a count of 0. A timeout or parse error is therefore not
         * retried, because those branches need a count above 0. An auth error is retried once: 0
         * passes the >= 0 check, the retry gets a count of -1, and that retry fails the check.
         */
        val firstAttempt = RequestAttempt(BuyRevokedPackRequest(pack), buildScriptUrl("shop_do.php"), 0)
        val codec = JsonCodec()
        var attempt = firstAttempt
        var r = ""
        /**
         * Counts the passes after the first. It only controls the delay and the retry log line.
         */
        var duplicatedCount = 0
        var retry = true
        /**
         * Holds the last pass's failure text. If it is non-empty after the loop, the response is
         * replaced by a "system" error.
         */
        var err = ""
        var response: BaseResponse? = null
        while (retry) {
            // The first pass is sent at once. Each later pass waits 3000 ms first.
            if (duplicatedCount != 0) {
                Log.d(TAG, "retrying $duplicatedCount of ${firstAttempt.attempts}")
                delay(3000L)
            }
            // Cleared on every pass, so only the outcome of the final pass can leave text here.
            err = ""
            r = codec.toJson(attempt.request)
            Log.d(TAG, "[SERVER]raw req, script:${attempt.script}")

            // The loop ends after this pass unless one of the branches below sets retry back to
            // true.
            retry = false

            val rawResponse = try {
                sendRequest(r, attempt.script, null)
            } catch (e: Exception) {
                // An exception of type z0_2 is reported as "timeout". Any other exception gives
                // its localized message, or "unknown error" if it has none.
                err = if(e is z0_2) "timeout" else e.localizedMessage ?: "unknown error"
                println("[SERVER]raw resp error:${e.message}")
                null
            }

            if(rawResponse != null){
                try {
                    // The response body is read from the r field of the raw result.
                    response = codec.fromJson(BuyRevokedPackResponse::class.java, rawResponse.r)
                    Log.d(TAG, "[SERVER]raw resp received")
                } catch (e: Exception){
                    err = "parse error"
                    Log.d(TAG, "parse error")
                    // If no attempts remain, the code falls through with err set to "parse error".
                    // The loop then ends and the system-error path below runs.
                    if(attempt.attempts > 0){
                        attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                        duplicatedCount++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, err)
                if(attempt.attempts > 0){
                    attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                    duplicatedCount++
                    retry = true
                    continue
                }
            }

            if(response != null) {
                // ユーザー認証エラーの場合、アクセストークンを削除して再ログインさせる
                val errorAuth = "auth"
                // On the retry with a count of -1, this check fails. The loop then ends with err
                // cleared, so the "auth" error response is returned unchanged.
                if (response.error == errorAuth && attempt.attempts >= 0) {
                    // Only the token for the current login type is cleared before relogin() runs.
                    if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                        SessionManager.state.accessToken = ""
                    } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                        SessionManager.state.serverToken = ""
                    }
                    duplicatedCount++
                    SessionManager.relogin()
                    err = "user token error"
                    retry = true
                    // An auth error loops again until the attempt count goes below zero; the timeout
                    // and parse branches stop once it reaches zero.
                    attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
                    // 念ため再度ログインする場合のトークンを設定しなおす
                    val followReq = attempt.request
                    // The new attempt's request carries only the token for its login type.
                    // Facebook sends access_token and Google sends minotec_token; the other field
                    // is set to null.
                    if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
                        followReq.user?.access_token = SessionManager.state.accessToken
                        followReq.user?.minotec_token = null
                    } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                        followReq.user?.minotec_token = SessionManager.state.serverToken
                        followReq.user?.access_token = null
                    }
                }
            }
        }  // -- while

        if (err != "") {
            // A response is parsed from an empty JSON object, so no server data reaches the
            // caller. Only the two error fields are set.
            response = codec.fromJson(BuyRevokedPackResponse::class.java, "{}") as BaseResponse
            response.error = "system"
            response.error_msg = err
        }

        if(response != null) {
            // 同期保存
            response.user_state?.let {
                // Bonus and piece counts are copied into the session only while a user is logged
                // in.
                if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                    SessionManager.state.bfBonus = it.bfbonus
                    SessionManager.state.galPieces = it.gal_pieces
                }
            }
            response.user?.let {
                // For Google logins, the server token from the response replaces the stored one
                // and the Facebook access token is cleared.
                if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
                    SessionManager.state.serverToken = it.minotec_token
                    SessionManager.state.accessToken = null
                }
            }
        }

        return response as BuyRevokedPackResponse
    }
}
