/*
 * Requests blitz data from the server and retries with one budget shared by transport, parse and
 * auth failures, held in the request attempt's counter. Each pass serializes the request, sends it
 * and parses the reply. An "auth" error clears the stored token for the current login type,
 * refreshes the login and resends with the new credentials. Any remaining transport or parse
 * failure is turned into a response with error "system". The result then updates session state and
 * has its cards sorted.
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import json.JsonCodec
import java.util.Collections
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {

    val TAG: String = ServerApi::class.java.simpleName

    var puzzleUrl = "https://api.example"
    var storageUrl = "https://files.example"
    val apiUrl = ""

    class CodedResult<T>(@JvmField val code: Int, @JvmField val value: T)

    /**
     * The three flags go into GetBlitzRequest after a leading true. The result is either the
     * parsed server reply or a made-up reply carrying the failure text.
     */
    suspend fun fetchBlitzData(nowiki: Boolean, nogal: Boolean, ranked: Boolean): GetBlitzResponse? {

        val serializer = JsonCodec()
        /**
         * The starting budget is 0, so transport and parse failures are not retried. A first auth
         * error passes the check (0 >= 0) and drops the budget to -1. A second auth error then
         * fails the check and ends the loop.
         */
        val initial = RequestAttempt(
            GetBlitzRequest(
                true,
                nowiki,
                nogal,
                ranked
            ),
            buildScriptUrl("blitz_get_data.php"),
            0
        )
        var request = initial

        //loop until the server accepts the credentials
        var attempts = 0
        /**
         * Holds the failure text of the latest pass. Empty means a reply arrived and parsed.
         */
        var r = ""
        /**
         * Not reset between passes, so it can still hold an earlier reply when a later pass fails.
         */
        var o: BaseResponse? = null
        while (true) {
            if (attempts != 0) {
                Log.d(TAG, "retrying ${attempts} of ${initial.attempts}")
                // Every pass after the first waits three seconds before sending.
                delay(3000)
            }
            r = ""
            var rawresp: x4.d_2? = null
            val sreq: String?
            sreq = serializer.toJson(request.request)
            Log.d(TAG, "[SERVER]raw req:$sreq, script:${request.script}")
            try {
                // The raw JSON reply is read from this result's r field.
                rawresp = sendRequest(sreq!!, request.script, null)
            } catch (e: Exception) {
                r = when (e) {
                    is TimeoutCancellationException -> "timeout"
                    else -> e.localizedMessage ?: "unknown error"
                }
                System.out.println(
                    "[SERVER]raw resp error:${e.message}"
                )
            }

            // if server resp received try parse, else retry send request if attempts are left
            if (rawresp != null) {
                try {
                    o = serializer.fromJson(GetBlitzResponse::class.java, rawresp.r as String)
                    Log.d(TAG, "[SERVER]raw resp: ${rawresp.r as String}")
                } catch (e: Exception) {
                    r = "parse error"
                    Log.d(TAG, r)
                    // With no budget left, execution falls through with r set. The auth check
                    // below then fails and the loop breaks.
                    if (request.attempts > 0) {
                        request = request.copy(request.request, request.script, request.attempts - 1)
                        attempts++
                        continue
                    }
                }
            } else {
                Log.d(TAG, r)
                if (request.attempts > 0) {
                    request = request.copy(request.request, request.script, request.attempts - 1)
                    attempts++
                    continue
                }
            }

            // An "auth" error from this pass loops again until the counter has gone below zero.
            if (o != null && o.error == "auth" && r == "" && request.attempts >= 0) { //refresh the login, then retry with the new credentials
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    SessionManager.state.accessToken = ""
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    SessionManager.state.serverToken = ""
                }
                attempts++
                r = "user token error"
                SessionManager.refreshLogin()
                // Auth retries draw on the same counter as transport and parse retries, so it can
                // go one below zero here.
                request = request.copy(request.request, request.script, request.attempts - 1)

                //updated cred required
                val user = request.request.getUser()
                // Only the active login type's token is set and the other is nulled, so the resent
                // request carries one credential.
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    user?.setAccess_token(
                        SessionManager.state.accessToken
                    )
                    request.request.getUser()?.setMinotec_token(null)
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    user?.setMinotec_token(
                        SessionManager.state.serverToken
                    )
                    request.request.getUser()?.setAccess_token(null)
                }
                continue
            } else {
                //non auth server error
                break
            }
        }
        /**
         * Any recorded failure replaces o with an empty GetBlitzResponse marked "system", with the
         * failure text as its message.
         */
        if (r != "") {
            o = serializer.fromJson(GetBlitzResponse::class.java, "{}") as BaseResponse
            o.setError("system")
            o.setMessage(r)
        }

        // copy the user state into the session
        if (o?.getUser_state() != null) {
            // Sessions with no login keep their stored values. Missing counts become 0.
            if (SessionManager.loginType != LoginType.NONE) {
                SessionManager.state.bfBonus = o.getUser_state()?.getBfbonus() ?: 0
                SessionManager.state.galPieces = o.getUser_state()?.getGal_pieces() ?: 0
            }
        }
        /**
         * Google sessions take the token returned by the server and drop the access token.
         */
        if (o?.getUser() != null && SessionManager.loginType == LoginType.GOOGLE) {
            SessionManager.state.serverToken = o.getUser()?.getMinotec_token()
            SessionManager.state.accessToken = null
        }
        /**
         * This cast throws if no reply is held at this point.
         */
        o as GetBlitzResponse
        /**
         * Copies the notified flag and next card from the top-level reply onto the blitz data
         * object, if one is present.
         */
        o.getBlitz_data()?.setStart_notified(o.getUser_newblitz_notified())
        o.getBlitz_data()?.setNext_card(o.getNext_card())

        //sort the cards and print them
        o.getCards()?.let { cards ->
            Collections.sort(o.getCards(), CardOrder())
            for (x in cards) {
                val s = "~card:${x.getCard_code()}"
                // Each sorted card code goes to standard output, not to Log.
                println(s)
            }
        }
        return o

    }
}
