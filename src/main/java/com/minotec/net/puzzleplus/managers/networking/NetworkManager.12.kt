package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackResponse
import kotlinx.coroutines.delay

object NetworkManager {
    var emulateServerDelay = false // debug
    var emulateTokenExpire = false // debug

    suspend fun getPack(packNumber: String, event: Boolean): GetPackResponse {
        val firstPost = Post(GetPackRequest(packNumber, event), getScriptUrl("shop_do.php"))
        var post = firstPost
        val gson = Gson()
        var jsonErr = ""
        var tries = 0
        var repeat = true

        var response: GetPackResponse? = null
        while (repeat) {
            // Cleared on each pass so only the final attempt's error decides the outcome.
            jsonErr = ""
            // The 3 s pause applies only before repeats, never before the first send.
            if (tries != 0) {
                Log.d("NetworkManager", "retrying $tries of ${firstPost.retries}")
                delay(3000)
            }
            val req = gson.toJson(post.reqData)
            Log.d("NetworkManager","[SERVER]raw req:$req, script:${post.script}")
            FabricManager.log("[NetworkManager]req${post.script}")
            // only a retry or a token refresh runs the loop again
            repeat = false
            val _respJson = try {
                if (emulateServerDelay) {
                    // Debug only: stalls the first request for about 1000 s, then turns itself
                    // off.
                    delay(1000000)
                    emulateServerDelay = false
                }
                sendPost(req, post.script, false, null)
            } catch (e: Exception){
                FabricManager.log("[NetworkManager]request failed:${e}")
                jsonErr = e.localizedMessage ?: "unknown error"
                null
            }

            // With no retries left, this falls through with response still null and jsonErr set.
            if(_respJson == null){
                Log.d("NetworkManager",jsonErr)
                if (post.retries > 0) {
                    // The retry count lives on the copied post. firstPost keeps the starting count
                    // for the log line.
                    post = post.copy(retries = post.retries - 1)
                    tries++
                    repeat = true
                    continue
                }
            } else try {
                // Debug only: fakes one auth error to exercise the token refresh path.
                val resp = if(emulateTokenExpire){
                    emulateTokenExpire = false
                    Pair("{\"error\":\"auth\"}",200)
                } else {
                    _respJson
                }
                response = gson.fromJson(resp.first,GetPackResponse::class.java)
                Log.d("NetworkManager","[SERVER]raw resp: ${resp.first}")
                FabricManager.log("[NetworkManager]resp ok")
            } catch (e: Exception){
                Log.d("NetworkManager","parse error")
                jsonErr = "parse error"
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    tries++
                    repeat = true
                    continue
                }
            }

            // An "auth" reply clears the stored token for the active auth type, refreshes it and
            // sends the request again. This costs one retry and one try, like a failed request.
            if (response != null && response.getError() == "auth") {
                jsonErr = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                when(AuthManager.authType){
                    1 -> Unit
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }

                tries++
                repeat = true
                AuthManager.refreshToken()
                // The token is written into the reused request's user so the resend carries it.
                post = post.copy(retries = post.retries - 1)
                // resend with the refreshed token
                when(AuthManager.authType){
                    2 -> {
                        post.reqData.getUser()?.setAccess_token(AuthManager.profile.access_token)
                        post.reqData.getUser()?.setMinotec_token(null)
                    }
                    3 -> {
                        post.reqData.getUser()?.setMinotec_token(AuthManager.profile.minotec_token)
                        post.reqData.getUser()?.setAccess_token(null)
                    }
                }
            }
        }

        // An error left by the last attempt replaces any parsed reply with an empty response
        // marked "system". The caller therefore gets an error object rather than null.
        if (jsonErr != ""){
            response = gson.fromJson("{}",GetPackResponse::class.java)
            setErrorFields(response as BaseResponse, "system", jsonErr)
        }

        if (response?.getUser_state() != null) {
            // Auth type 1 never updates the profile's bonus counters.
            if(AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response.getUser_state()?.getBfbonus() ?: 0
                AuthManager.profile.unawardedAds = response.getUser_state()?.getBfa2() ?: 0
            }
        }

        if (response?.getUser() != null) {
            // For auth type 3, the reply's minotec token replaces the stored one and the access
            // token is dropped.
            if(AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = response.getUser()?.getMinotec_token()
                AuthManager.profile.access_token = null
            }
        }

        return response as GetPackResponse
    }
}
