package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GalleryRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse
import kotlinx.coroutines.delay

// Gallery request: retries failed sends, refreshes an expired token and builds the final response.
object NetworkManager {

    private val TAG = "NetworkManager"

    var emulateTokenExpire = false
    var emulateServerDelay = false

    suspend fun getGallery(): GalleryResponse {
        val initialPost = Post(GalleryRequest(), getScriptUrl("cnp_list_and.php"))
        var post = initialPost
        val gson = Gson()
        var retries = 0
        // set again whenever another round of the request is needed
        var repeat = true
        var errorMsg = ""
        var response: BaseResponse? = null
        while (repeat) {
            errorMsg = ""
            if (retries > 0) {
                Log.d(TAG, "retrying $retries of ${initialPost.retries}")
                // Waits 3 seconds before every round after the first, including the one after a
                // token refresh.
                delay(3000)
            }
            repeat = false
            val data = gson.toJson(post.reqData)
            Log.d(TAG, "[SERVER]raw req:$data, script:${post.script}")

            if (FabricManager.inited)
                FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")
            val resp_pair = try {
                if (emulateServerDelay) {
                    // Suspends for 1,000,000 ms (about 16.7 minutes), effectively a hung server;
                    // the flag clears only if the delay completes.
                    delay(1000_000L)
                    emulateServerDelay = false
                }
                sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                if (FabricManager.inited)
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]request failed:$e")
                errorMsg = e.localizedMessage ?: "unknown error"
                null
            }
            if (resp_pair != null) {
                try {
                    var resp = resp_pair
                    if (emulateTokenExpire) {
                        // Forces an auth error once so the token refresh path can be exercised.
                        resp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson(resp.first, GalleryResponse::class.java)
                    Log.d(TAG, "[SERVER]raw resp: ${resp.first}")
                    if (FabricManager.inited)
                        FirebaseCrashlytics.getInstance().log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errorMsg = "parse error"
                    Log.d(TAG, errorMsg)
                    // A parse failure with no retries left falls through with response still
                    // holding the previous round's value, or null on the first round.
                    if (post.retries > 0) {
                        post = post.copy(retries = post.retries - 1)
                        retries++
                        repeat = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorMsg)
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    retries++
                    repeat = true
                    continue
                }
            }

            // An "auth" error always loops again, even when post.retries is already zero, so
            // repeated auth failures keep retrying with the counter going negative.
            if (response?.error == "auth") {
                errorMsg = "user token error"
                if (FabricManager.inited)
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")

                //refresh token and update token
                if (AuthManager.authType == 2)
                    // The stale token is cleared before refreshToken so that the profile does not
                    // keep the rejected value.
                    AuthManager.profile.access_token = ""
                else if (AuthManager.authType == 3)
                    AuthManager.profile.minotec_token = ""

                retries++
                repeat = true

                //refresh
                AuthManager.refreshToken()

                // The token refresh spends one retry just like a failed send or parse.
                post = post.copy(retries = post.retries - 1)
                if (AuthManager.authType == 2) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == 3) {
                    post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
            }
        }

        // A non-empty errorMsg means the last round failed; any earlier parsed response is
        // replaced by an empty GalleryResponse carrying a "system" error.
        if (errorMsg != "") {
            response = gson.fromJson("{}",
                    GalleryResponse::class.java) as BaseResponse
            response.setErrorFields("system", errorMsg)
        }
        //correct bonus packs and ads
        if (response?.user_state != null) {
            // Bonus packs and ads are taken from the server for every auth type except 1,
            // defaulting to 0 when a field is absent.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        //update user token
        if (response?.user != null) {
            // Only auth type 3 adopts the returned minotec_token, and the access token is cleared
            // so just one token is held.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        return response as GalleryResponse
    }

}
