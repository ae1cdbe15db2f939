package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.RemovePackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.RemovePackResponse
import kotlinx.coroutines.delay

object NetworkManager {

    private const val TAG = "NetworkManager"
    var emulateTokenExpire = false
    var emulateServerDelay = false

    /** Shop part **/

    suspend fun removePack(pack_id: String): RemovePackResponse
    {
        val gson = Gson()
        val req = RemovePackRequest(pack_id);
        val firstPost = Post(req, getScriptUrl("shop_do.php"))
        var post = firstPost
        var retried = 0
        var response: BaseResponse? = null

        // retry if failed (timeout)
        var reason = ""
        var repeat = true
        while (repeat)
        {
            // Reason is cleared on each pass so that only the last attempt's failure is reported.
            // A retry that succeeds leaves it empty.
            reason = ""
            if (retried != 0)
            {
                Log.d(TAG, "retrying $retried of ${firstPost.retries}")
                // Retries wait a fixed 3 seconds with no backoff.
                delay(3000)
            }
            val req = gson.toJson(post.reqData)
            Log.d(TAG, "[SERVER]raw req:$req, script:${post.script}")
            FabricManager.logLine("[NetworkManager]req${post.script}")
            repeat = false

            var res_pair: Pair<String, Int>?
            try
            {
                // Testing hook: stalls for about 1000 seconds to imitate a hung server, then
                // switches off so that only one request is affected.
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }

                res_pair = this.sendPost(req, post.script, false, null)
            }
            catch (e: Exception)
            {
                res_pair = null
                reason = e.localizedMessage ?: "unknown error"
                FabricManager.logLine("[NetworkManager]request failed:$e")
            }

            if (res_pair != null) {
                try {
                    // parse json
                    if (emulateTokenExpire){
                        res_pair = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson<RemovePackResponse>(res_pair.first, RemovePackResponse::class.java)

                    Log.d(TAG, "[SERVER]raw resp: ${res_pair.first}")
                    FabricManager.logLine("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    reason = "parse error"
                    Log.d(TAG, "parse error")
                    if (post.retries > 0) {
                        // Parse failures retry on the same terms as transport failures, each one
                        // spending one retry from the copied post.
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        retried++
                        repeat = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, reason)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    retried++
                    repeat = true
                    continue
                }
            }
            // check auth
            if (response?.error == "auth") {
                reason = "user token error"
                FabricManager.logLine("[NetworkManager]refreshing token")
                // reset token
                if (AuthManager.authType == 2) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == 3) {
                    AuthManager.profile.minotec_token = ""
                }
                // An auth error retries whatever the retry budget is, because only the parse and
                // transport branches check post.retries > 0.
                retried += 1
                AuthManager.refreshToken()
                // resend the request with the refreshed token
                post = post.copy(post.reqData, post.script, post.retries - 1)
                // Only the token that matches the auth type is sent. The other is nulled so the
                // server cannot pick up a stale credential.
                if (AuthManager.authType == 2) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == 3) {
                    post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
                repeat = true
                continue
            }
            break
        }
        // Any failure that ends the loop leaves a non-empty reason, so the caller always gets a
        // response object whose error fields are set to "system" with that reason instead of null
        // or an exception.
        if (reason != "") {
            response = gson.fromJson("{}", RemovePackResponse::class.java)
            (response as BaseResponse).setErrorFields("system", reason)
        }
        if (response?.user_state != null) {
            // Auth type 1 skips storing the bonus counters. A missing field is stored as 0.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        if (response?.user != null) {
            if (AuthManager.authType == 3) {
                // For auth type 3 the server may issue a new token, so the stored access token is
                // cleared.
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        return response as RemovePackResponse
    }
}
