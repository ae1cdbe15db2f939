package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.delay

object NetworkManager {
    private val LOGTAG = "NetworkManager"
    private val REQUEST_ACTION_GET_PACKS = "cnp_list_and.php"
    private val DEFAULT_RETRY_DELAY = 3000L

    var emulateServerDelay = false
    var emulateTokenExpire = false

    suspend fun getPacks(lb: String, ub: Int, skid: Int, mids: String): GetPacksResponse {
        val params = GetPacksRequest(lb, ub, skid, mids, AppData.instance.locale)
        val post = Post(params, getScriptUrl(REQUEST_ACTION_GET_PACKS))
        // The request actually sent; its retry budget shrinks with each retry
        var curPost = post

        var errorLog = ""
        var respData: BaseResponse? = null
        var retries = 0
        var retry = true

        val gson = Gson()
        while (retry) {
            // Cleared on every pass so only the last attempt's failure decides the error response
            // below.
            errorLog = ""
            if (retries != 0) {
                Log.d(LOGTAG, "retrying $retries of ${post.retries}")
                delay(DEFAULT_RETRY_DELAY)
            }
            // The loop ends after this pass unless a failure branch below asks for another
            // attempt.
            retry = false

            var resp: Pair<String, Int>? = null
            val json = gson.toJson(curPost.reqData)
            Log.d(LOGTAG, "[SERVER]raw req:$json, script:${curPost.script}")
            FabricManager.d("[NetworkManager]req${curPost.script}")
            try {
                if (emulateServerDelay) {
                    // Emulation flags fire once and then reset themselves, so only the first
                    // request is affected.
                    delay(1000000L)
                    emulateServerDelay = false
                }
                resp = sendPost(json, curPost.script, false, null)
            } catch (e: Exception) {
                FabricManager.d("[NetworkManager]request failed:$e")
                errorLog = e.localizedMessage ?: "unknown error"
            }
            if (resp == null) {
                Log.d(LOGTAG, errorLog)
                if (curPost.retries > 0) {
                    // Each retry sends a copy with one fewer retry left; post keeps the full count
                    // for the log line.
                    curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                    ++retries
                    retry = true
                    continue
                }
            } else {
                try {
                    if (emulateTokenExpire) {
                        // Swaps in an auth error once, to drive the token refresh path without a
                        // real expiry.
                        resp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    respData = gson.fromJson(resp.first, GetPacksResponse::class.java)
                    Log.d(LOGTAG, "[SERVER]raw resp: ${resp.first}")
                    FabricManager.d("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errorLog = "parse error"
                    Log.d(LOGTAG, errorLog)
                    if (curPost.retries > 0) {
                        curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                        ++retries
                        retry = true
                        continue
                    }
                }
            }
            // An "auth" error clears the stale token, refreshes it and sends the request again.
            if (respData != null && respData.error == "auth") {
                FabricManager.d("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                ++retries
                errorLog = "user token error"
                retry = true
                AuthManager.refreshToken()
                // The token refresh also uses up one retry from the request's budget.
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                // Put the refreshed token into the request before it is sent again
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

        // A non-empty errorLog here means the final attempt failed. The caller then gets an empty
        // response marked as a "system" error instead of null.
        if (errorLog != "") {
            respData = gson.fromJson("{}", GetPacksResponse::class.java)
            setErrorFields(respData as BaseResponse, "system", errorLog)
        }
        // Not applied when authType is 1. Missing counters are stored as 0.
        if (respData?.user_state != null) {
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = respData.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = respData.user_state?.bfa2 ?: 0
            }
        }
        if (respData?.user != null) {
            // For authType 3 the server may return a new minotec_token, which replaces the stored
            // one and clears access_token.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = respData.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // This cast relies on respData being set, either by a successful parse or by the error
        // response built above.
        return respData as GetPacksResponse
    }

}
