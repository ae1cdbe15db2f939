package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SubscriptionResponse
import kotlinx.coroutines.delay

object NetworkManager {
    @JvmField
    var emulateServerDelay = false
    @JvmField
    var emulateTokenExpire = false

    @Suppress("ArrayInDataClass")
    data class Post(
        val reqData: BaseRequest,
        val script: String,
        val retries: Int = 4
    )

    suspend fun updateSubscription(token: String): SubscriptionResponse {
        var post = Post(
            SubscriptionRequest(token, true), getScriptUrl("subs_update.php")
        )
        val firstPost = post

        val gson = Gson()
        val def = ""

        var res: BaseResponse? = null
        // error of the last attempt; empty when it succeeded
        var errStr = def
        var i = 0
        var retry = true
        /**
         * Each failed send or parse spends one of the Post's retries, so with the default of 4
         * there are up to five attempts, 3 seconds apart.
         */
        while (retry) {
            errStr = def
            if (i != 0) {
                Log.d("NetworkManager", "retrying $i of ${firstPost.retries}")
                delay(3000)
            }
            retry = false

            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$data, script:${post.script}")
            CL.log("[NetworkManager]req" + post.script)
            var rawResp: Pair<String, Int>?
            try {
                if (emulateServerDelay) {
                    // Test switch: stalls one request, then clears itself.
                    delay(1000000L)
                    emulateServerDelay = false
                }
                rawResp = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                CL.log("[NetworkManager]request failed:$e")
                errStr = e.localizedMessage ?: "unknown error"
                rawResp = null
            }
            if (rawResp != null) {
                try {
                    // Test switch: fakes one "auth" answer, then clears itself.
                    if (emulateTokenExpire) {
                        rawResp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // An "auth" error is replaced on the next pass, so after a refresh the caller
                    // only sees that last answer.
                    res = gson.fromJson(rawResp.first, SubscriptionResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${rawResp.first}")
                    CL.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errStr = "parse error"
                    Log.d("NetworkManager", errStr)
                    if (post.retries > 0) {
                        // Post is immutable, so every retry builds a copy with one fewer retry,
                        // while firstPost keeps the starting count for the log line.
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        i++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", errStr)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    i++
                    retry = true
                    continue
                }
            }

            // An "auth" error always forces another attempt after a token refresh, and this path
            // never checks retries, so the count can go negative while the loop keeps going for as
            // long as the server keeps answering "auth".
            if (res?.error == "auth") {
                errStr = "user token error"
                CL.log("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    // The stored token of the active auth type is cleared before the refresh.
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                ++i
                retry = true
                AuthManager.refreshToken()
                // resend with the refreshed token
                post = post.copy(post.reqData, post.script, post.retries - 1)
                // Only the token of the active auth type is sent; the other one is nulled.
                when (AuthManager.authType) {
                    2 -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    3 -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
            }
        }

        /**
         * errStr is reset at the top of every pass, so here it holds only the last attempt's
         * error; a final failure turns into an empty response with a "system" error rather than a
         * throw.
         */
        if (errStr != def) {
            res = gson.fromJson("{}", SubscriptionResponse::class.java)
            (res as BaseResponse).setErrorFields("system", errStr)
        }
        // update login state
        res?.user_state?.let {
            // Auth type 1 keeps its bonus counts unchanged; a missing server value resets them to
            // 0.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = it.bfbonus ?: 0
                AuthManager.profile.unawardedAds = it.bfa2 ?: 0
            }
        }
        res?.user?.let {
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        return res as SubscriptionResponse
    }
}
