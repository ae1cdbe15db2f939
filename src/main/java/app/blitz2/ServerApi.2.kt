/*
 * Sends a blitz start request for a puzzle as JSON, parses the reply into a StartBlitzResponse and
 * copies parts of it into the shared SessionManager state. startBlitz runs a do-while loop in
 * which breakRetry decides whether to send again, and RequestAttempt carries the request, script
 * and remaining count between passes. An "auth" reply clears the stored token for the current
 * login type, refreshes it, writes the new token into the request's user and resends after a
 * three-second pause. A final transport or parse failure becomes a response whose error is
 * "system".
 */
package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.StartBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.StartBlitzResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {
    val TAG = ServerApi::class.java.simpleName

    var puzzleUrl = "https://puzzle.example"
    var storageUrl = "https://storage.example"

    /**
     * Declared lateinit, so it must be assigned before any read, or the read throws.
     */
    lateinit var apiUrl: String

    class CodedResult<T>(val code: Int, val value: T)

    /**
     * Holds one send of a request: the request object, the script URL and how many retries remain.
     * Each retry builds a new instance with the count lowered by one but keeps the same request
     * object.
     */
    class RequestAttempt(val request: BaseRequest, val script: String, val attempts: Int) {
        companion object {
            fun createAttempt(request: BaseRequest, script: String, attempts: Int): RequestAttempt{
                return RequestAttempt(request, script, attempts)
            }
        }
    }

    suspend fun startBlitz(puzzleId: Int): StartBlitzResponse {
        val codec = JsonCodec()
        // Starts with zero attempts, so a failed send or an unparsable reply is not retried; only
        // an "auth" reply loops again, and that one retries once more than the count allows.
        var requestAttempt = RequestAttempt(StartBlitzRequest(puzzleId), buildScriptUrl("blitz_start.php"), 0)
        // Kept so the retry log can show the starting count, as in "retrying 1 of 0" after an auth
        // refresh.
        val firstAttempt = requestAttempt
        var retryAttempts = 0
        var breakRetry = false
        var retryError = ""
        // Lives across passes, so when a resend fails the previous reply is still held here.
        var baseResponse: BaseResponse? = null
        // Runs again while a failed attempt or an auth refresh asks for a retry
        do {
            when {
                // Only passes after the first wait three seconds before sending.
                retryAttempts != 0 -> {
                    Log.d(TAG, "retrying ${retryAttempts} of ${firstAttempt.attempts}")
                    delay(3000L)
                }
            }
            breakRetry = false

            val requestString = codec.serialize(requestAttempt.request)
            Log.d(TAG, "[SERVER]raw req, script:${requestAttempt.script}")
            var rawResponse: Pair<*, *>? = null
            try {
                rawResponse = sendRequest(requestString, requestAttempt.script)
                retryError = ""
            }
            catch (e: Exception) {
                // A timeout is recorded as "timeout", and other exceptions by their message, or
                // "unknown error" when there is none.
                val echoError = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.localizedMessage ?: "unknown error"
                }
                retryError = echoError
                println("[SERVER]raw resp error:$e")
            }

            when {
                rawResponse != null -> {
                    try {
                        // Only the second element of the pair is read. If it is not a String, the
                        // cast throws and lands in the parse-error branch.
                        baseResponse = codec.parse(StartBlitzResponse::class.java, rawResponse.second as String)
                        Log.d(TAG, "[SERVER]raw resp received")
                    } catch (e: Exception) {
                        val echoError = "parse error"
                        retryError = echoError
                        Log.d(TAG, echoError)
                        when {
                            // Inside a do-while, continue jumps to the while check, so breakRetry
                            // is set to true first to make the loop run again.
                            requestAttempt.attempts > 0 -> {
                                requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                                ++retryAttempts
                                breakRetry = true
                                continue
                            }
                        }
                    }
                }
                else -> {
                    Log.d(TAG, retryError)
                    when {
                        requestAttempt.attempts > 0 -> {
                            requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                            ++retryAttempts
                            breakRetry = true
                            continue
                        }
                    }
                }
            }

            when {
                // With the starting count of 0, the first auth reply passes (0 >= 0) and lowers
                // the count to -1. A second auth reply then fails this check and is returned
                // unchanged.
                baseResponse != null && baseResponse.error == "auth" && requestAttempt.attempts >= 0 -> {
                    when {
                        SessionManager.loginType == SessionManager.LoginType.FACEBOOK -> {
                            SessionManager.state.accessToken = ""
                        }
                        SessionManager.loginType == SessionManager.LoginType.GOOGLE -> {
                            SessionManager.state.minotecToken = ""
                        }
                    }

                    ++retryAttempts
                    SessionManager.refreshToken()
                    breakRetry = true
                    retryError = "user token error"

                    // The count can drop below zero here, which ends the auth retries.
                    requestAttempt = RequestAttempt.createAttempt(requestAttempt.request, requestAttempt.script, requestAttempt.attempts - 1)
                    // The same request object is reused by the next attempt, so setting tokens on
                    // its user changes the next serialized body. Only the current login type's
                    // token is set, and the other is nulled.
                    val user = requestAttempt.request.user
                    when {
                        SessionManager.loginType == SessionManager.LoginType.FACEBOOK -> {
                            user?.access_token = SessionManager.state.accessToken
                            user?.minotec_token = null
                        }
                        SessionManager.loginType == SessionManager.LoginType.GOOGLE -> {
                            user?.minotec_token = SessionManager.state.minotecToken
                            user?.access_token = null
                        }
                    }
                }
            }
        } while (breakRetry)

        // The last attempt failed: answer with an empty response that carries the error
        when {
            // retryError is reset to "" only by a successful send, and a parse failure sets it
            // again. An empty value here therefore means the last reply was parsed and
            // baseResponse is not null.
            retryError.isNotEmpty() -> {
                baseResponse = codec.parse(StartBlitzResponse::class.java, "{}") as BaseResponse
                baseResponse.error = "system"
                baseResponse.error_msg = retryError
            }
        }

        when {
            baseResponse?.user_state != null -> {
                when {
                    // Bonus and pieces are copied only when someone is logged in, and missing
                    // fields become 0.
                    SessionManager.loginType != SessionManager.LoginType.NONE -> {
                        val state = SessionManager.state
                        val user_state = baseResponse!!.user_state
                        state.bfBonus = user_state?.bfbonus ?: 0
                        state.galPieces = user_state?.gal_pieces ?: 0
                    }
                }
            }
        }

        when {
            baseResponse?.user != null -> {
                when {
                    SessionManager.loginType == SessionManager.LoginType.GOOGLE -> {
                        val state = SessionManager.state
                        val user = baseResponse!!.user
                        // For Google logins the access token is dropped and the reply's minotec
                        // token is kept, even when that value is null.
                        SessionManager.state.accessToken = null
                        state.minotecToken = user?.minotec_token
                    }
                }
            }
        }
        // Not null here: either the last reply parsed or the error response was built above.
        return baseResponse as StartBlitzResponse
    }

}
