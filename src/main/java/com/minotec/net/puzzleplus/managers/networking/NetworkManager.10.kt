package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNoAuthSubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNoAuthSubscriptionResponse
import kotlinx.coroutines.delay

object NetworkManager {
    @JvmField
    var emulateTokenExpire = false

    @JvmField
    var emulateServerDelay = false

    suspend fun getNoAuthSubscription(token: String): GetNoAuthSubscriptionResponse {
        val initialPost = Post(GetNoAuthSubscriptionRequest(token), getScriptUrl("check_purchase_tokens.php"))
        var post = initialPost
        val gson = Gson()
        var retry: Boolean

        var error = ""
        var response: BaseResponse? = null
        var retryCount = 0
        do {
            retry = false
            error = ""
            // Every pass after the first waits 3 seconds; with retries = 2 a request that keeps
            // failing makes 3 attempts and adds 6 seconds of delay.
            if (retryCount != 0) {
                Log.d("NetworkManager", "retrying " + retryCount + " of " + initialPost.retries)
                delay(3000)
            }

            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$data, script:${post.script}")
            if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")

            var answer: Pair<String, Int>?
            try {
                // Test switch that stalls the first request for 1000 seconds, then turns itself
                // off so later calls run normally.
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }

                answer = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]request failed:${e}")
                answer = null
                error = e.localizedMessage ?: "unknown error"
            }

            if (answer != null) {
                try {
                    // Test switch that replaces one real answer with an auth error, driving the
                    // refresh path once.
                    if (emulateTokenExpire) {
                        answer = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson(answer.first, GetNoAuthSubscriptionResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: " + answer.first)
                    if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    //couldn't parse, retry
                    error = "parse error"
                    Log.d("NetworkManager", error)
                    if (post.retries > 0) {
                        retry = true
                        retryCount++
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", error)
                if (post.retries > 0) {
                    retry = true
                    retryCount++
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    continue
                }
            }

            // An "auth" error is handled by the loop itself rather than returned: the cleared
            // token is refreshed and the request resent. Each pass lowers retries without checking
            // it, so repeated auth errors keep looping.
            if (response != null && response.error == "auth") {
                error = "user token error"
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")
                if (AuthManager.authType == 2) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == 3) {
                    AuthManager.profile.minotec_token = ""
                }

                retryCount++
                retry = true
                AuthManager.refreshToken()
                // The request data is updated in place below, so the copy must come first and the
                // new token is sent on the next pass.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                when (AuthManager.authType) {
                    2 -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    3 -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                    else -> { }
                }

                continue
            }
        } while (retry)

        // a failed request still yields a response object carrying the error
        if (error != "") {
            // Parsing "{}" yields an empty response whose error and message are then set, so
            // callers always get a response object with error "system" instead of an exception.
            val failed = gson.fromJson("{}", GetNoAuthSubscriptionResponse::class.java) as BaseResponse
            failed.error = "system"
            failed.message = error
            response = failed
        }

        if (response != null && response.user_state != null) {
            // Profile counters are left untouched for auth type 1; a missing field becomes 0.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        if (response != null && response.user != null) {
            // For auth type 3 the server may issue a new minotec_token, which replaces the access
            // token in the profile.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // The cast fails if response is still null.
        return response as GetNoAuthSubscriptionResponse
    }
}
