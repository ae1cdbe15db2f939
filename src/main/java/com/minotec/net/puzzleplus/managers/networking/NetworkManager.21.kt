package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SetIDFARequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SetIDFAResponse
import kotlin.Pair
import kotlinx.coroutines.delay

object NetworkManager {

    var emulateServerDelay = false
    var emulateTokenExpire = false

    private fun logToCrashlytics(s: String) {
        if (FabricManager.inited) {
            FirebaseCrashlytics.getInstance().log(s)
        }
    }

    suspend fun setIDFA(idfa: String): SetIDFAResponse {
        var errText = ""
        var retry = 0
        var repeat = true
        val post = Post(SetIDFARequest(idfa), getScriptUrl("usercheck2.php"))
        var curPost = post
        var rsp: BaseResponse? = null
        val gson = Gson()

        while (repeat) {
            // Cleared each pass so an error from an earlier attempt does not survive a later
            // success.
            errText = ""
            if (retry != 0) {
                Log.d("NetworkManager", "retrying $retry of ${post.retries}")
                // Waits 3000 ms before each retry after the first attempt.
                delay(1000 * 3L)
            }

            val rawReq = gson.toJson(curPost.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${curPost.script}")
            logToCrashlytics("[NetworkManager]req${curPost.script}")
            repeat = false

            var ret = try {
                //emulate server delay
                if (emulateServerDelay) {
                    // Waits 1,000,000 ms, about 16.7 minutes, once, then the flag resets so later
                    // calls are not delayed.
                    delay(1000000L)
                    emulateServerDelay = false
                }
                sendPost(rawReq, curPost.script, false, null)
            } catch (e: Exception) {
                logToCrashlytics("[NetworkManager]request failed:$e")
                errText = e.localizedMessage ?: "unknown error"
                null
            }

            var shouldRetry = false
            if (ret != null) {
                try {
                    //emulate token expire
                    if (emulateTokenExpire) {
                        // Injects an "auth" error once to drive the token refresh path below.
                        ret = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    rsp = gson.fromJson(ret.first, SetIDFAResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${ret.first}")
                    logToCrashlytics("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errText = "parse error"
                    Log.d("NetworkManager", "parse error")
                    shouldRetry = curPost.retries > 0
                }
            } else {
                Log.d("NetworkManager", errText)
                shouldRetry = curPost.retries > 0
            }

            // Only transport failures and unparseable replies use the retry budget; with retries
            // at 0 the loop ends and errText is reported.
            if (shouldRetry) {
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                retry++
                repeat = true
                continue
            }

            // An "auth" reply always loops again after refreshing the token, and this path does
            // not check retries, so only the server stopping its "auth" reply ends it.
            if (rsp?.error == "auth") {
                errText = "user token error"
                logToCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                retry++
                repeat = true
                AuthManager.refreshToken()

                // resend with the refreshed token of the current auth type
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                when (AuthManager.authType) {
                    2 -> {
                        curPost.reqData.user?.access_token = AuthManager.profile.access_token
                        curPost.reqData.user?.minotec_token = null
                    }
                    3 -> {
                        curPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        curPost.reqData.user?.access_token = null
                    }
                }
            }
        }

        // Any leftover error text replaces the reply with an empty one marked "system", so callers
        // always get a response object, never null.
        if (errText != "") {
            rsp = gson.fromJson("{}", SetIDFAResponse::class.java)
            (rsp as BaseResponse).error = "system"
            rsp.error_text = errText
        }

        // Bonus packs and unawarded ads are only copied into the profile when authType is not 1.
        rsp?.user_state?.apply {
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = bfbonus
                AuthManager.profile.unawardedAds = bfa2
            }
        }

        // For authType 3 the server's minotec_token replaces the stored one and access_token is
        // cleared, so only one token is held.
        rsp?.user?.apply {
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = minotec_token
                AuthManager.profile.access_token = null
            }
        }

        return rsp as SetIDFAResponse
    }


}
