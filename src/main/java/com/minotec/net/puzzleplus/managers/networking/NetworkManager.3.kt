package com.minotec.net.puzzleplus.managers.networking

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FetchMinotecTokenRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FetchMinotecTokenResponse
import kotlinx.coroutines.delay

object NetworkManager {

    const val TAG: String = "NetworkManager"
    const val RETRY_INTERVAL: Long = 3000
    const val SYSTEM = "system"

    // Debug switches: hold the next request for a long time / fake an expired token answer once
    @JvmField
    var emulateServerDelay: Boolean = false
    @JvmField
    var emulateTokenExpire: Boolean = false

    suspend fun fetchMinotecToken(accToken: String, fbToken: String?): FetchMinotecTokenResponse
    {
        val initialPost = Post(FetchMinotecTokenRequest(accToken, fbToken), getScriptUrl("usercheck2.php"))
        val gson = Gson()
        var resp: BaseResponse? = null
        var post = initialPost
        var err = ""
        var retried = 0
        var again = true
        // Loops until a pass ends without asking for a resend. Transport and parse failures each
        // use up one of post.retries. With retries = 2 that means three attempts, with
        // RETRY_INTERVAL (3 s) waited before each resend.
        while (again)
        {
            // Cleared on every pass, so only the last attempt's error is reported.
            err = ""
            if (retried != 0) {
                android.util.Log.d(TAG, "retrying $retried of ${initialPost.retries}")
                delay(RETRY_INTERVAL)
            }
            val jsonRawString = gson.toJson(post.reqData)
            android.util.Log.d(TAG, "[SERVER]raw req:$jsonRawString, script:${post.script}")
            if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]req${post.script}")

            var httpResPair: Pair<String, Int>? = null
            again = false
            try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }
                httpResPair = sendPost(jsonRawString, post.script, false, null)
            } catch (e: Exception) {
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]request failed:$e")
                err = "${e.localizedMessage ?: "unknown error"}"
            }
            if (httpResPair != null) {
                try {
                    if (emulateTokenExpire) {
                        // Replaces a real answer with an auth error, so the token refresh branch
                        // below runs once.
                        httpResPair = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // The parse error path only resends while post.retries is above zero. After
                    // that it falls through with resp from an earlier pass, or null.
                    resp = gson.fromJson(httpResPair!!.first, FetchMinotecTokenResponse::class.java)
                    android.util.Log.d(TAG, "[SERVER]raw resp: ${httpResPair!!.first}")
                    if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]resp ok")
                } catch (e: Exception) {
                    err = "parse error"
                    android.util.Log.d(TAG, err)
                    if (post.retries > 0) {
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        ++retried
                        again = true
                        continue
                    }
                }
            } else {
                android.util.Log.d(TAG, err)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    ++retried
                    again = true
                    continue
                }
            }
            // An "auth" error resets the token for the current auth type, refreshes it and resends
            // with the new one. This branch never checks post.retries, so repeated "auth" answers
            // keep looping while retries goes below zero.
            if (resp?.error == "auth") {
                err = "user token error"
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]refreshing token")
                if (AuthManager.authType == 2) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == 3) {
                    AuthManager.profile.minotec_token = ""
                }
                ++retried
                again = true
                AuthManager.refreshToken()    // this function should wait
                // The copy takes the lowered count, but the token fields are then set on the same
                // reqData object it was given.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                if (AuthManager.authType == 2) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == 3) {
                    post.reqData.user?.minotec_token =
                            AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
            }
        }
        if (err.isNotEmpty()) {
            // Any transport or parse failure still returns a response object rather than throwing:
            // an empty one with error fields set to SYSTEM and the last message.
            resp = gson.fromJson("{}", FetchMinotecTokenResponse::class.java)
            (resp as BaseResponse).setErrorFields(SYSTEM, err)
        }
        // Bonus counters are not copied for authType 1.
        if (resp?.user_state != null && AuthManager.authType != 1) {
            AuthManager.profile.bonusPacks = resp?.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp?.user_state?.bfa2 ?: 0
        }
        if (resp?.user != null && AuthManager.authType == 3) {
            AuthManager.profile.minotec_token =
                    resp?.user?.minotec_token
            AuthManager.profile.access_token = null
        }
        // The cast fails if resp is still null. That happens when a parse fails with no retries
        // left and no earlier response.
        return resp as FetchMinotecTokenResponse
    }
}
