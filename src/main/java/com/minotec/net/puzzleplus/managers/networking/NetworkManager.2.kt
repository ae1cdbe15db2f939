package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BuyRevokedPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BuyRevokedPackResponse
import kotlinx.coroutines.delay

object NetworkManager {
    @JvmField
    var emulateServerDelay = false //debug switch, turns itself off after one use
    @JvmField
    var emulateTokenExpire = false //debug switch, turns itself off after one use

    private fun setErrorFields(base:BaseResponse, error: String, content: String) {
        base.error = error
        base.extra = content
    }

    //bought revoked pack
    suspend fun buyRevokedPack(cardId:String) : BuyRevokedPackResponse {
        val firstPost = Post(BuyRevokedPackRequest(cardId), getScriptUrl("shop_do.php"))
        var post = firstPost
        val gson = Gson()
        var raw = ""
        var resp:BaseResponse? = null
        var i = 0
        var repeat = true
        while (repeat) {
            if (i!=0) {
                Log.d("NetworkManager", "retrying $i of ${firstPost.retries}")
                delay(3000)
            }
            raw = ""
            val sendRaw = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$sendRaw, script:${post.script}")
            if (FabricManager.inited) {
                FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")
            }
            repeat = false
            var sendResp: Pair<String, Int>? = null
            try {
                if (emulateServerDelay) {
                    // About 1000 seconds, long enough to exercise caller timeouts or cancellation;
                    // the flag clears only if the delay completes.
                    delay(1000000L)
                    emulateServerDelay = false
                }
                sendResp = sendPost(sendRaw, post.script, false, null)
            } catch (e:Exception) {
                if (FabricManager.inited) {
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]request failed:$e")
                }
                raw = e.localizedMessage ?: "unknown error"
            }
            if (sendResp!=null) {
                try {
                    if (emulateTokenExpire) {
                        // Forces the token-refresh path once without a real server rejection.
                        sendResp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // A parse failure here leaves resp holding the previous attempt's value if one
                    // existed, so a later "auth" check may see an older response.
                    resp = gson.fromJson(sendResp.first, BuyRevokedPackResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${sendResp.first}")
                    if (FabricManager.inited) {
                        FirebaseCrashlytics.getInstance().log("[NetworkManager]resp ok")
                    }
                } catch (e:Exception) {
                    raw = "parse error"
                    Log.d("NetworkManager", "parse error")
                    // Each retry copies the post with one fewer retry, so a Post built with
                    // retries = 2 allows three attempts in total, spaced 3 seconds apart.
                    if (post.retries > 0) {
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        i++
                        repeat = true
                        continue
                    }
                }
            }
            else {
                Log.d("NetworkManager", raw)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    i++
                    repeat = true
                    continue
                }
            }
            // server rejected the token: clear it, refresh it and send again
            if (resp != null && resp.error == "auth") {
                raw = "user token error"
                if (FabricManager.inited) {
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")
                }

                // The stale token is cleared before refreshToken so the refresh cannot reuse it.
                when (AuthManager.authType) {
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }

                i++
                AuthManager.refreshToken()
                // Unlike the transport and parse paths, this retry is not gated on retries > 0, so
                // every "auth" reply triggers another refresh and resend, and the retry count can
                // go negative.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                // The request user carries exactly one token matching the auth type; the other is
                // nulled so the server cannot pick up a stale credential.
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
                repeat = true
                continue
            }
        }
        // raw stays non-empty only when the final attempt failed at transport or parse, or after a
        // token refresh whose retry loop ended; any such value replaces the parsed response with a
        // "system" error carrying that text.
        if (raw !="") {
            resp = gson.fromJson("{}", BuyRevokedPackResponse::class.java)
            setErrorFields(resp as BaseResponse, "system", raw)
        }
        if (resp?.user_state != null) {
            // Bonus counters are copied only for auth types other than 1.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = resp.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = resp.user_state?.bfa2 ?: 0
            }
        }
        if (resp?.user != null) {
            // For auth type 3 the server may issue a new minotec token, which replaces the stored
            // one and clears access_token.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = resp.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Non-null here because any path without a parsed response sets raw and builds an error
        // response above.
        return resp as BuyRevokedPackResponse
    }

}
