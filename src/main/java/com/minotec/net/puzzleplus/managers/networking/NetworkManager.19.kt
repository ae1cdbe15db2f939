package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SearchPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.delay

object NetworkManager {
    private const val TAG = "NetworkManager"

    var emulateServerDelay = false
    var emulateTokenExpire = false

    private fun logToCrashlytics(str: String) {
        if (FabricManager.inited) {
            FirebaseCrashlytics.getInstance().log(str)
        }
    }

    // Builds the search request, sends it with retries, parses the reply and
    // refreshes the user token when the server reports an auth error.
    suspend fun searchPacks(
        padsSelected: List<GetTagsResponse.TagData>?,
        languageSelected: String?,
        elapsed: Int,
        size: Int,
        search: String?
    ): SearchPacksResponse {
        val locale = AppData.instance.locale
        val reqData = SearchPacksRequest(
            padsSelected,
            languageSelected,
            elapsed,
            size,
            locale,
            search
        )
        val firstPost = Post(reqData, getScriptUrl("cnp_search.php"))
        var post = firstPost
        var canRetry: Boolean = false
        val gson = Gson()
        var networkErrMsg = ""
        var response: SearchPacksResponse? = null
        var retryCount = 0
        var raw: Pair<String, Int>? = null
        do {
            // Both are reset on every pass so an earlier failure does not mark a later success as
            // an error.
            canRetry = false
            networkErrMsg = ""
            // The 3 s pause happens only before repeat attempts, never before the first.
            if (retryCount != 0) {
                Log.d(TAG, "retrying $retryCount of ${firstPost.retries}")
                delay(3000)
            }
            val json: String = gson.toJson(post.reqData)
            Log.d(TAG, "[SERVER]raw req, script:${post.script}")
            logToCrashlytics("[NetworkManager]req${post.script}")
            try {
                if (emulateServerDelay) {
                    // A stall of about 1000 s happens once, then the flag clears itself.
                    delay(1000000)
                    emulateServerDelay = false
                }
                raw = sendPost(json, post.script, false, null)
            } catch (error: Exception) {
                raw = null
                logToCrashlytics("[NetworkManager]request failed:$error")
                networkErrMsg = error.localizedMessage ?: "unknown error"
            }
            if (raw != null) {
                try {
                    if (emulateTokenExpire) {
                        // A canned auth error replaces the reply once, to exercise the token
                        // refresh path.
                        raw = Pair(
                            "{\"error\":\"auth\"}",
                            200
                        )
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson(raw.first, SearchPacksResponse::class.java)
                    Log.d(TAG, "[SERVER]raw resp received")
                    logToCrashlytics("[NetworkManager]resp ok")
                } catch (error: Exception) {
                    networkErrMsg = "parse error"
                    Log.d(TAG, "parse error")
                    // A reply that cannot be parsed is retried with one fewer retry left. At zero
                    // it falls through, and "parse error" is reported.
                    if (post.retries > 0) {
                        post =
                            Post(post.reqData, post.script, post.retries - 1)
                        retryCount++
                        canRetry = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, networkErrMsg)
                // With no reply, the same retry budget applies. When it is used up, the exception
                // message is what gets reported.
                if (post.retries > 0) {
                    post =
                        Post(post.reqData, post.script, post.retries - 1)
                    retryCount++
                    canRetry = true
                    continue
                }
            }
            if (response != null) {
                if (response.error == "auth") {
                    logToCrashlytics("[NetworkManager]refreshing token")
                    // clear current token pref
                    if (AuthManager.authType == 2) AuthManager.profile.access_token =
                        "" else if (AuthManager.authType == 3) AuthManager.profile.minotec_token =
                        ""
                    retryCount++
                    // do re-auth
                    AuthManager.refreshToken()
                    canRetry = true
                    networkErrMsg = "user token error"
                    // Each token refresh also takes one retry from the budget.
                    post =
                        Post(post.reqData, post.script, post.retries - 1)
                    // refresh req data
                    val data = post.reqData
                    // Only the token that matches the auth type is sent, and the other is nulled,
                    // so the server sees exactly one credential.
                    if (AuthManager.authType == 2) {
                        data.user?.access_token = AuthManager.profile.access_token
                        data.user?.minotec_token = null
                    } else if (AuthManager.authType == 3) {
                        data.user?.minotec_token = AuthManager.profile.minotec_token
                        data.user?.access_token = null
                    }
                }
            }
        } while (canRetry)
        // Any message left from the last pass replaces the reply with an empty one marked
        // "system", so a network or parse failure still returns a response.
        if (!networkErrMsg.isEmpty()) {
            response = gson.fromJson(
                "{}",
                SearchPacksResponse::class.java
            )
            (response as BaseResponse).error = "system"
            response.msg = networkErrMsg
        }
        val userState = response?.user_state
        if (userState != null) {
            // Bonus packs and unawarded ads are copied only for auth types other than 1.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = userState.bfbonus
                AuthManager.profile.unawardedAds = userState.bfa2
            }
        }
        val user = response?.user
        if (user != null) {
            // For auth type 3, the server may return a new minotec token, which replaces the stored
            // one and drops the access token.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = user.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        // By here the response comes from a parsed reply or from the "system" fallback above.
        return response!!
    }

}
