package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetRecommsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse
import kotlinx.coroutines.delay

object NetworkManager {

    @JvmField
    var emulateServerDelay: Boolean = false

    @JvmField
    var emulateTokenExpire: Boolean = false

    private fun setErrorFields(resp: BaseResponse, type: String, message: String) {
        resp.apply {
            error = type
            errorDetails = message
        }
    }

    suspend fun getRecomms(
        bonus_used_pids: List<String>,
        cheat: Boolean,
        prod_group: Int
    ): GetRecommsResponse {
        // prepare post
        val post = Post(GetRecommsRequest(bonus_used_pids, cheat, prod_group),
            getScriptUrl("cnp_recs.php"))
        var currentPost = post
        val req = Gson()
        var resp: BaseResponse? = null
        var lastMsg = ""
        var attempt = 0
        var retry = true
        // Runs after the loop, so only the final response updates the profile; bonus fields are
        // skipped for auth type 1, and a returned minotec_token replaces the access token only for
        // auth type 3.
        fun updateProfileInfo() {
            resp?.apply {
                user_state?.apply {
                    if (AuthManager.authType != 1) {
                        AuthManager.profile.bonusPacks = bfbonus
                        AuthManager.profile.unawardedAds = bfa2
                    }
                }
                user?.apply {
                    if (AuthManager.authType == 3) {
                        AuthManager.profile.minotec_token = minotec_token
                        AuthManager.profile.access_token = null
                    }
                }
            }
        }
        while (retry) {
            // Cleared on every pass so only the last attempt's failure is reported.
            lastMsg = ""
            // Every repeat after the first waits 3 seconds; with retries = 2 a request that keeps
            // failing runs three times and adds 6 seconds of waiting.
            if (attempt != 0) {
                Log.d("NetworkManager", "retrying $attempt of ${post.retries}")
                delay(3000)
            }
            // do the work
            //  prepare request
            val reqBody = req.toJson(currentPost.reqData)

            logRawRequest(reqBody, currentPost.script)

            logCrashlytics("[NetworkManager]req" + currentPost.script)
            // The loop stops after this pass unless a branch below sets retry again.
            retry = false
            var pair: Pair<String, Int>?
            try {
                // Test switch that stalls one request for about 1000 seconds, then turns itself
                // off.
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }

                pair = sendPost(reqBody, currentPost.script, false, null) as Pair<String, Int>?
            } catch (e: Exception) {
                logCrashlytics("[NetworkManager]request failed:$e")
                lastMsg = e.localizedMessage ?: "unknown error"
                pair = null
            }

            // examine result
            if (pair != null) {
                try {
                    // Test switch that rewrites a real reply into an auth error once, then turns
                    // itself off.
                    if (emulateTokenExpire) {
                        pair = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    resp = req.fromJson(pair.first, GetRecommsResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${pair.first}")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    lastMsg = "parse error"
                    Log.d("NetworkManager", "parse error")
                    // retry logic
                    if (currentPost.retries > 0) {
                        currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)
                        attempt++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", lastMsg)
                // retry logic
                if (currentPost.retries > 0) {
                    currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)
                    attempt++
                    retry = true
                    continue
                }
            }

            // An "auth" error clears the stored token for the current auth type, refreshes it and
            // sends the request again; this path also consumes one retry, and it runs even when
            // retries are already zero, so the count can go negative.
            if (resp?.error == "auth") {
                lastMsg = "user token error"
                logCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    2 -> { AuthManager.profile.access_token = "" }
                    3 -> { AuthManager.profile.minotec_token = "" }
                }
                attempt++
                AuthManager.refreshToken()
                retry = true
                // the repeated request carries the refreshed token
                currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)

                // The copied request shares reqData with the previous one, so the fresh token is
                // written straight into the user block that will be serialized on the next pass.
                when (AuthManager.authType) {
                    2 -> {
                        currentPost.reqData.user?.access_token = AuthManager.profile.access_token
                        currentPost.reqData.user?.minotec_token = null
                    }
                    3 -> {
                        currentPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        currentPost.reqData.user?.access_token = null
                    }
                }
            }
        }
        // Any transport or parse failure left in lastMsg replaces the response with an empty one
        // marked "system", so callers always get a non-null response and only need to check error.
        if (lastMsg != "") {
            resp = req.fromJson("{}", GetRecommsResponse::class.java)
            setErrorFields(resp as BaseResponse, "system", lastMsg)
        }
        updateProfileInfo()
        return resp as GetRecommsResponse
    }

    private fun logRawRequest(reqBody: String, script: String) {
        Log.d("NetworkManager", "[SERVER]raw req:$reqBody, script:$script")
    }

    /**
     * Crashlytics is only used once FabricManager reports it initialized.
     */
    private fun logCrashlytics(text: String) {
        if (FabricManager.inited)
            FirebaseCrashlytics.getInstance().log(text)
    }

    fun getScriptUrl(scriptName: String): String {
        return "https://api.example/" + "serverside/" + scriptName
    }
}
