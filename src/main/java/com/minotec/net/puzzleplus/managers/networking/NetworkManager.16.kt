package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackJsonRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackJsonResponse
import kotlinx.coroutines.delay

object NetworkManager {

    @JvmField
    var emulateServerDelay = false

    @JvmField
    var emulateTokenExpire = false

    suspend fun getUserPackJSON(pack: String): GetPackJsonResponse {

        val firstPost : Post<GetPackJsonRequest, GetPackJsonResponse> = Post(

            GetPackJsonRequest(pack),
            getScriptUrl("fb_pack_info.php")
        )

        var post = firstPost

        val gson = Gson()

        var retryCount = 0;

        var response: GetPackJsonResponse? = null;

        var errorText = ""

        // set again whenever the request has to be sent once more
        var repeat = true

        while (repeat) {

            errorText = ""

            // Every pass after the first waits 3 seconds before resending.
            if(retryCount > 0) {
                Log.d("NetworkManager", "retrying $retryCount of ${firstPost.retries}")
                delay(3 * 1000)
            }

            var rawReq: String = gson.toJson(post.reqData)

            Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${post.script}")

            logToCrashlytics("[NetworkManager]req${post.script}")

            repeat = false

            var result: Pair<String, Int>? = null

            try {

                if(emulateServerDelay) {
                    // This emulated delay lasts 1000 seconds and fires only once, since the flag
                    // is cleared after it.
                    delay(1000 * 1000)
                    emulateServerDelay = false
                }

                result = sendPost(rawReq, post.script, false, null)

            } catch (ex: Exception) {

                //ошибку на фабрик бы
                logToCrashlytics("[NetworkManager]request failed:$ex")

                errorText = ex.localizedMessage ?: "unknown error"
            }

            if (result != null) {
                try {
                    if(emulateTokenExpire) {
                        // Replaces the real answer with an auth error once, to drive the token
                        // refresh path below.
                        result = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }

                    response = gson.fromJson(result.first, GetPackJsonResponse::class.java)

                    Log.d("NetworkManager", "[SERVER]raw resp: ${result.first}")

                    logToCrashlytics("[NetworkManager]resp ok")

                } catch (ex: Exception) {
                    errorText = "parse error"
                    Log.d("NetworkManager", "parse error")

                    if (post.retries > 0) {
                        // Each retry lowers the budget by one; at 0 the error is kept and the loop
                        // ends.
                        post = post.copy(post.reqData, post.script, post.retries - 1);
                        retryCount++;
                        repeat = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", errorText)

                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1);
                    retryCount++;
                    repeat = true
                    continue
                }
            }

            // An "auth" error always loops again, even when no retries are left, and spends a
            // retry on the copy below; a server that keeps answering "auth" keeps this loop
            // running.
            if(response != null && response.error == "auth") {
                errorText = "user token error"
                logToCrashlytics("[NetworkManager]refreshing token")
                //если ошибка такая то рефрешим токен
                when(AuthManager.authType) {
                    2 -> {
                        // Clearing the stored token before the refresh makes the refresh fetch a
                        // new one for this auth type instead of reusing the rejected one.
                        AuthManager.profile.access_token = ""
                    }

                    3 -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }

                retryCount++;
                repeat = true

                AuthManager.refreshToken();

                post = post.copy(post.reqData, post.script, post.retries - 1);

                // Only the token of the active auth type is sent; the other is nulled so the
                // server cannot pick the stale one.
                when(AuthManager.authType) {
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


        // Any failure that survives the retries becomes an empty response carrying a "system"
        // error, so callers always get a non-null object.
        if(errorText != "") {
            response = gson.fromJson("{}", GetPackJsonResponse::class.java)
            (response as BaseResponse).setErrorFields("system", errorText)
        }

        if(response?.user_state != null) {
            // Bonus counters are taken from the server for every auth type except 1.
            if(AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response!!.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response!!.user_state?.bfa2 ?: 0
            }
        }

        if(response?.user != null) {
            // For auth type 3 the server may hand back a new token, which replaces the stored one
            // on every response that has a user.
            if(AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = response!!.user?.minotec_token
                AuthManager.profile.access_token = null//всегда очищаем фб токен
            }
        }

        return response as GetPackJsonResponse;
    }
    
    /**
     * Crashlytics is only called once FabricManager reports it is set up.
     */
    private fun logToCrashlytics(log: String) {
        if(FabricManager.inited) FirebaseCrashlytics.getInstance().log(log)
    }
}
