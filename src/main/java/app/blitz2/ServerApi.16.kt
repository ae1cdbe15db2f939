/*
 * Fetches a puzzle pack from the server with a retry policy, and downloads pack info as raw bytes.
 * fetchPack loops: it serializes the current RequestAttempt, sends it, parses the reply, and
 * builds a new attempt with one fewer try after a send or parse failure. After an "auth" error it
 * clears the stored token, refreshes the session and resends with the new token. After the loop,
 * any leftover failure becomes an empty response with error "system". It then copies user state
 * and a returned token into SessionManager.sessionState, which this code reads and writes
 * throughout.
 */
package app.blitz2

import android.util.Log
import json.JsonCodec
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackResponse
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import x4.d_2

object ServerApi
{
    ///////////////////////////////////////////////////////////
    // module
    ///////////////////////////////////////////////////////////

    @JvmField val TAG = ServerApi::class.java.simpleName

    ///////////////////////////////////////////////////////////
    // system
    ///////////////////////////////////////////////////////////

    lateinit var apiUrl: String

    @JvmField var puzzleUrl = "https://puzzle.example"

    @JvmField var storageUrl = "https://storage.example"

    // result of a raw request: code and payload
    class RawResult<T>(@JvmField val code: Int, @JvmField val value: T)

    ///////////////////////////////////////////////////////////
    // puzzle
    ///////////////////////////////////////////////////////////

    /**
     *  Get pack.
     */
    suspend fun fetchPack(packId: String): GetPackResponse
    {
        val codec = JsonCodec()
        var response: BaseResponse? = null
        var errDesc = ""

        // for retry policy, we save first attempt
        val requestAttempt0 = RequestAttempt(
            GetPackRequest(packId, false),
            getPuzzleScriptUrl("shop_do.php"),
            0)
        // The first attempt is kept so the retry log can report its starting attempt count as the
        // total.
        var requestAttempt = requestAttempt0
        // Counts every retry, whether from a failed send, a parse failure or an auth error; it is
        // never reset.
        var rawRetryCount = 0
        while (true)
        {
            // Serialized again on every pass so that token changes made to the request by the auth
            // branch are included in the resent body.
            val reqString = codec.toJson(requestAttempt.request)
            Log.d(TAG, "[SERVER]raw req, script:" + requestAttempt.script)

            // Cleared each pass, so errDesc after the loop reflects only the last attempt.
            errDesc = ""
            response = null
            var rawResponse: d_2? = null
            try
            {
                rawResponse = sendRequest(reqString!!, requestAttempt.script, null)
            }
            catch (ex: Exception)
            {
                // A coroutine timeout is reported as "timeout"; any other exception uses its
                // message, or "unknown error" if it has none.
                errDesc = if (ex is TimeoutCancellationException) "timeout"
                else ex.localizedMessage ?: "unknown error"
                println("[SERVER]raw resp error:" + ex)
            }

            // parse response
            var isRetry = false
            if (rawResponse != null)
            {
                try
                {
                    response = codec.fromJson(GetPackResponse::class.java, rawResponse.r as String)
                    Log.d(TAG, "[SERVER]raw resp received")
                }
                catch (ex: Exception)
                {
                    // parse error
                    errDesc = "parse error"
                    Log.d(TAG, errDesc)
                    // Retries only while attempts is above zero. When attempts reaches zero, the
                    // parse error stays in errDesc and the loop ends.
                    if(requestAttempt.attempts > 0)
                    {
                        // create next attempt
                        requestAttempt = RequestAttempt.createAttempt(
                            requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                        rawRetryCount++
                        isRetry = true
                    }
                }
            }
            else
            {
                Log.d(TAG, errDesc)
                if(requestAttempt.attempts > 0)
                {
                    // create next attempt
                    requestAttempt = RequestAttempt.createAttempt(
                        requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                    rawRetryCount++
                    isRetry = true
                }
            }

            // auth error: reset the token, refresh the session and retry
            if (!isRetry && response != null && response.error == "auth" && requestAttempt.attempts >= 0)
            {
                // Only the token for the current login type is cleared before the refresh. Any
                // other login type leaves both tokens untouched.
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK)
                    SessionManager.sessionState.accessToken = ""
                else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE)
                    SessionManager.sessionState.minotecToken = ""

                // This branch also runs once attempts is 0, because its check is >= 0. The new
                // attempt then has -1, so a second auth error ends the loop. errDesc is then reset
                // to "" at the top of the pass, and the server's "auth" response is returned as it
                // is.
                rawRetryCount++

                SessionManager.refreshSession()
                // This branch is entered until attempts go below zero.
                requestAttempt = RequestAttempt.createAttempt(
                    requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                // Keeps only one token on the request user: the refreshed token for the login type
                // is set and the other is nulled.
                val request = requestAttempt.request
                if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK)
                {
                    request.user?.access_token = SessionManager.sessionState.accessToken
                    request.user?.minotec_token = null
                }
                else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE)
                {
                    request.user?.minotec_token = SessionManager.sessionState.minotecToken
                    request.user?.access_token = null
                }

                errDesc = "user token error"
                isRetry = true
            }

            // Stops on success, on a server error other than auth, or once retries are used up.
            if (!isRetry)
                break

            if (rawRetryCount != 0)
            {
                Log.d(TAG, "retrying $rawRetryCount of ${requestAttempt0.attempts}")
                // Every retry path increments rawRetryCount, so each retry waits 3 seconds before
                // resending.
                delay(3000L)
            }
        }

        // A non-empty errDesc means the last pass failed to send or parse. The caller then gets a
        // response with error "system" and the reason in error_desc, not an exception.
        if (errDesc != "")
        {
            response = codec.fromJson(GetPackResponse::class.java, "{}")
            (response as BaseResponse).error = "system"
            response.error_desc = errDesc
        }

        // update galery pieces state
        if (response?.user_state != null)
        {
            // Bonus and gallery piece counts are stored only for a logged-in user. A missing field
            // in user_state is stored as 0.
            if (SessionManager.loginType != SessionManager.LoginType.NONE)
            {
                SessionManager.sessionState.bfBonus = response.user_state?.bfbonus ?: 0
                SessionManager.sessionState.galPieces = response.user_state?.gal_pieces ?: 0
            }
        }

        // update user token
        if (response?.user != null)
        {
            // For GOOGLE logins the server may return a fresh minotec_token. It is adopted here and
            // the access token is cleared so only one token is kept.
            if (SessionManager.loginType == SessionManager.LoginType.GOOGLE)
            {
                SessionManager.sessionState.minotecToken = response.user?.minotec_token
                SessionManager.sessionState.accessToken = null
            }
        }

        return response as GetPackResponse
    }

    // info pack
    fun loadPackInfo(packId: String): ByteArray
    {
        val script: String
        // A pack id containing "tagged" also requests 10 images, e.g. id "tagged_5" gives
        // "...fb_pack_info.php?id=tagged_5&img_count=10&locale=all".
        if (packId.indexOf("tagged") != -1)
            script = getPuzzleScriptUrl("fb_pack_info.php") + "?id=" + packId + "&img_count=10" + "&locale=all"
        else
            script = getPuzzleScriptUrl("fb_pack_info.php") + "?id=" + packId + "&locale=all"
        // Only the payload is returned. The code in the RawResult is dropped.
        val response = rawGet<ByteArray>(true, script, null)
        return response.value
    }

}
