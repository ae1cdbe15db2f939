package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNotificationListRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.delay

object NetworkManager {
    //test switches
    @JvmField
    var emulateServerDelay = false
    @JvmField
    var emulateTokenExpire = false

    //gets notifications list
    suspend fun getNotificationList(): GetNotificationListResponse {
        val appData = AppData.instance
        var reqData = GetNotificationListRequest(
            appData.locale
        )

        var post = Post(reqData,getScriptUrl("ntfcen_get.php"))
        // post is replaced by copies with fewer retries, so the original is kept to log the
        // starting retry count.
        val initialPost = post
        var gson = Gson()
        var errString = ""
        var resp:GetNotificationListResponse? = null
        var doAnotherCycle = false
        var iteration = 0

        do {
            // Cleared on every pass, so only an error from the final attempt produces the stub
            // response below.
            errString = ""
            //wait before a retry
            if (doAnotherCycle) {
                Log.d("NetworkManager", "retrying $iteration of ${initialPost.retries}")
                doAnotherCycle = false
                delay(3000L)
            }

            val rawReq = gson.toJson(post.reqData)
            Log.d("NetworkManager","[SERVER]req script:${post.script}")
            logCrashlytics("[NetworkManager]req${post.script}")

            var sendPost: Pair<String, Int>? = null
            try {
                //test block: emulates a very slow server
                if (emulateServerDelay) {
                    delay(1000000L)
                    // Test switches reset themselves, so each one affects only a single request.
                    emulateServerDelay = false
                }

                sendPost = sendPost(rawReq, post.script, false, null)

            } catch (exc: Exception) {
                logCrashlytics("[NetworkManager]request failed:$exc")
                errString = exc.localizedMessage ?: "unknown error"
            }

            var respIsOk = false
            if (sendPost != null) {
                //emulates an expired token
                if (emulateTokenExpire) {
                    // Swaps a successful body for an auth error to drive the token refresh path.
                    sendPost = Pair("{\"error\":\"auth\"}", 200)
                    emulateTokenExpire = false
                }

                try {
                    resp = gson.fromJson(
                        sendPost.first,
                        GetNotificationListResponse::class.java
                    )
                    respIsOk = true
                    Log.d("NetworkManager","[SERVER]resp received")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (exc: Exception) {
                    respIsOk = false
                    errString = "parse error"
                }
            }

            if (!respIsOk) {
                Log.d("NetworkManager",errString)
                // Once retries reach zero, the loop falls through and exits with errString still
                // set.
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    doAnotherCycle = true
                    iteration++
                    continue
                }
            }

            //in case if bad token detected, refresh it and then repeat the request
            if (resp != null && resp.error == "auth") {
                logCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    // Clear the stale token before refreshing, so an old value is not kept if the
                    // refresh leaves it unset.
                    AuthManager.AUTH_MINOTEC -> AuthManager.profile.minotec_token = ""
                    AuthManager.AUTH_VK -> AuthManager.profile.access_token = ""
                }

                doAnotherCycle = true
                iteration++
                errString = "user token error"

                AuthManager.refreshToken()
                // A token refresh uses up one retry, just like a failed request.
                post = post.copy(retries = post.retries - 1)
                when (AuthManager.authType) {
                    AuthManager.AUTH_VK -> {
                        // Only the token for the current auth type is sent; the other is nulled.
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_MINOTEC -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
                continue
            }

            break

        } while (doAnotherCycle)

        //a stub if failed resp
        if (errString != "") {
            // Callers always get a response object; on failure it is an empty one with its error
            // fields filled in from errString.
            resp = gson.fromJson("{}",GetNotificationListResponse::class.java)
            setErrorFields(resp as BaseResponse,errString)
        }

        // update bonus counters from the user state
        if(resp?.user_state != null && AuthManager.authType != 1){
            AuthManager.profile.bonusPacks = resp.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp.user_state?.bfa2 ?: 0
        }

        //update token
        if(resp?.user != null && AuthManager.authType == AuthManager.AUTH_MINOTEC) {
            AuthManager.profile.minotec_token = resp.user?.minotec_token
            AuthManager.profile.access_token = null
        }

        return resp as GetNotificationListResponse
    }

}
