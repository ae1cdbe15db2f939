package com.minotec.net.puzzleplus.managers.networking

import android.util.Log

import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.StartBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.StartBlitzResponse
import kotlinx.coroutines.delay

object NetworkManager {
    var emulateTokenExpire = false
    var emulateServerDelay = false

    suspend fun startBlitz(index: Int): StartBlitzResponse {
        val initialPost = Post(
            StartBlitzRequest(index),
            getScriptUrl("blitz_start.php")
        )
        var post = initialPost
        val requestBodyJsonAdapter = Gson()

        var resObj: BaseResponse? = null
        var errorMessage = ""

        var tryCount = 0
        var repeat = true
        while (repeat) {
            // The message is cleared on every pass so that a failure from an earlier attempt does
            // not survive a later successful one.
            errorMessage = ""
            if (tryCount != 0) {
                Log.d(
                    "NetworkManager",
                    "retrying $tryCount of ${initialPost.retries}"
                )
                // Every retry waits 3 seconds. With retries = 2, a request that keeps failing runs
                // three times and waits about 6 seconds in total.
                delay(3000)
            }
            val prettyJson = requestBodyJsonAdapter.toJson(post.reqData)
            Log.d(
                "NetworkManager",
                "[SERVER]raw req:$prettyJson, script:${post.script}"
            )
            FabricManager.log("[NetworkManager]req${post.script}")

            repeat = false
            val resBodyStr = try {
                // unit testing purpose
                if (emulateServerDelay) {
                    // This holds the request for 1000 seconds, which lets a caller test its own
                    // timeout or cancellation.
                    delay(1000000)
                    emulateServerDelay = false
                }
                // send request string to server and return the response
                sendPost(prettyJson, post.script, false, null)
            } catch (e: Exception) { // any exception in request
                FabricManager.log("[NetworkManager]request failed:$e")
                errorMessage = e.localizedMessage ?: "unknown error"
                null
            }

            if (resBodyStr != null) { // if response from server ok
                try {
                    // unit testing purpose
                    val tempBody = if (emulateTokenExpire) {
                        emulateTokenExpire = false
                        Pair("{\"error\":\"auth\"}", 200)
                    } else {
                        resBodyStr
                    }

                    resObj = requestBodyJsonAdapter.fromJson(
                        tempBody.first,
                        StartBlitzResponse::class.java
                    )
                    Log.d("NetworkManager", "[SERVER]raw resp: ${tempBody.first}")
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) { // malformed json
                    Log.d("NetworkManager", "parse error")
                    errorMessage = "parse error"
                    if (post.retries > 0) {
                        post = post.copy(retries = post.retries - 1)
                        tryCount++
                        repeat = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", errorMessage)
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    tryCount++
                    repeat = true
                    continue
                }
            }
            // An auth error restarts the loop without checking post.retries, so the retry budget
            // can go negative; only transport and parse failures are bounded by the retries count.
            if (resObj != null && resObj!!.error == "auth") { // if response has auth error
                errorMessage = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                // if token expired, refresh
                when (AuthManager.authType) {
                    // The token for the active auth type is cleared before refreshToken so that
                    // the refresh does not reuse the rejected value.
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                tryCount++
                repeat = true
                AuthManager.refreshToken()
                // retry with one attempt less and the refreshed token
                post = post.copy(retries = post.retries - 1)
                // Only one token is sent after a refresh: the one for the active auth type is
                // filled in and the other is nulled on the copied request.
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

        // A non-empty errorMessage means the final attempt failed. Any earlier response is then
        // replaced by an empty response whose error fields are set to "system".
        if (errorMessage != "") {
            resObj = requestBodyJsonAdapter.fromJson(
                "{}",
                StartBlitzResponse::class.java
            )
            (resObj as BaseResponse).setErrorFields("system", errorMessage)
        }
        // now update user data
        resObj?.user_state?.let {
            // Bonus and ad counts are not copied when authType is 1.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = it.bfbonus
                AuthManager.profile.unawardedAds = it.bfa2
            }
        }
        resObj?.user?.let {
            if (AuthManager.authType == 3) {
                // The server may issue a new token, and it replaces the stored one while
                // access_token is cleared.
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        // The cast cannot fail on null here: resObj is always assigned before this line, either
        // from the last parsed response or from the "{}" fallback built above.
        return resObj as StartBlitzResponse
    }
}
