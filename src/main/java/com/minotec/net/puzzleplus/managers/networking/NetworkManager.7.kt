package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzBoardRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import kotlinx.coroutines.delay

object NetworkManager {
    var emulateServerDelay = false
    var emulateTokenExpire = false

    // Requests the blitz board, retrying on failures and refreshing the token when the server rejects it
    suspend fun getBlitzTable(stage: Int) : GetBlitzBoardResponse{
        val firstPost = Post(GetBlitzBoardRequest(
            listOf(GetBlitzBoardRequest.ShowBoard(stage, false, 0, 100))),
            getScriptUrl("blitz_get_board.php"))
        var post = firstPost
        var errorMsg = ""
        var respObj: BaseResponse? = null
        val gson = Gson()
        var retry = false
        var retryCount = 0
        do {
            // Cleared per attempt so only the last attempt's failure is reported.
            errorMsg = ""
            if (retryCount != 0) {
                Log.d("NetworkManager", "retrying " + retryCount + " of " + firstPost.retries)
                // Waits 3 seconds before every attempt after the first.
                delay(3 * 1000L)
            }
            retry = false
            var respData: Pair<String, Int>? = null
            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:" + data + ", script:" + post.script)
            FabricManager.logCustom("[NetworkManager]req"+post.script)
            try {
                //emulate server delay test
                if (emulateServerDelay) {
                    // Test hook that stalls about 1000 seconds once, then disables itself.
                    delay(1000 * 1000L)
                    emulateServerDelay = false
                }
                respData = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                FabricManager.logCustom("[NetworkManager]request failed:" + e)
                errorMsg = e.localizedMessage ?: "unknown error"
            }
            var parseError = false
            if (respData != null) {
                try {
                    //emulate token expire test
                    if (emulateTokenExpire) {
                        // Test hook that fakes one "auth" error to exercise the refresh path.
                        respData = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    respObj = gson.fromJson(respData.first, GetBlitzBoardResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: " + respData.first)
                    FabricManager.logCustom("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errorMsg = "parse error"
                    Log.d("NetworkManager", "parse error")
                    parseError = true
                }
            } else {
                Log.d("NetworkManager", errorMsg)
                parseError = true
            }

            if (parseError) {
                if (post.retries > 0) {
                    // Each transport or parse failure spends one retry; once retries reach zero
                    // the loop falls through with errorMsg still set.
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    retryCount++
                    retry = true
                    continue
                }
            }
            // An "auth" error retries without checking post.retries, so token refreshes are
            // bounded only by the server accepting the new token.
            if (respObj != null && respObj.error == "auth") {
                errorMsg = "user token error"
                FabricManager.logCustom("[NetworkManager]refreshing token")
                // The current token is cleared before refresh for auth types 2 and 3.
                when (AuthManager.authType) {
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                retryCount++
                retry = true
                AuthManager.refreshToken()
                // The retry count drops here too, so an auth retry also consumes one of the
                // retries left for later transport failures.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                // Only the token matching the auth type is sent; the other is nulled so the server
                // cannot pick up a stale one.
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
        } while (retry)

        // Any leftover error message replaces the response with an empty one carrying protocol_ver
        // "system" and that message, so callers always get a non-null object.
        if (errorMsg != "") {
            respObj = gson.fromJson("{}", GetBlitzBoardResponse::class.java)
            (respObj as BaseResponse).protocol_ver = "system"
            respObj.error = errorMsg
        }
        // Auth type 1 never takes bonus counts from the server.
        if (respObj?.user_state != null && AuthManager.authType != 1) {
            AuthManager.profile.bonusPacks = respObj.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = respObj.user_state?.bfa2 ?: 0
        }
        // For auth type 3 the server may hand back a new minotec_token, which replaces the stored
        // one.
        if (respObj?.user != null) {
            when (AuthManager.authType) {
                3 -> {
                    AuthManager.profile.minotec_token = respObj.user?.minotec_token
                    AuthManager.profile.access_token = null
                }
            }
        }
        return respObj as GetBlitzBoardResponse
    }

}
