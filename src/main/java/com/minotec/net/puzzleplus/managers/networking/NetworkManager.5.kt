package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import kotlinx.coroutines.delay
import java.util.Collections

object NetworkManager {
    @JvmField
    var emulateServerDelay = false
    @JvmField
    var emulateTokenExpire = false

    // auth type 2 sends the access_token, auth type 3 the minotec_token
    private fun applyTokens(post: Post) {
        val user = post.reqData.user

        if (AuthManager.authType == 2) {
            user?.access_token = AuthManager.profile.access_token
            post.reqData.user?.minotec_token = null

        } else if (AuthManager.authType == 3) {
            user?.minotec_token = AuthManager.profile.minotec_token
            post.reqData.user?.access_token = null
        }
    }

    // Fetches blitz data, retrying on failures and refreshing the user token when the
    // server reports it has expired.
    suspend fun getBlitzData(inChainGame: Boolean = false, inActiveCard: Boolean = false, checkInChainGame: Boolean = false): GetBlitzResponse {
        val firstPost = Post(
            GetBlitzRequest(true, inChainGame, inActiveCard, checkInChainGame),
            getScriptUrl("blitz_get_data.php")
        )
        var post = firstPost

        var resp_parsed: BaseResponse? = null
        val gson = Gson()
        var count = 0
        var errText = ""
        // cleared before each request; every path that retries sets it again
        var loop = true

        while (loop) {
            // errText is reset on each pass so an earlier attempt's failure cannot turn a later
            // success into an error.
            errText = ""
            if (count != 0) {
                Log.d("NetworkManager", "retrying $count of ${firstPost.retries}")
                delay(3000)
            }
            var resp: Pair<String, Int>? = null
            val jsonData = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req, script:${post.script}")
            FabricManager.log("[NetworkManager]req${post.script}")
            // Every retry path sets loop back to true and continues, so a pass that is not retried
            // ends the loop.
            loop = false
            try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }

                resp = sendPost(jsonData, post.script, false, null)

            } catch (e: Exception) {
                FabricManager.log("[NetworkManager]request failed:$e")
                errText = e.localizedMessage ?: "unknown error"
            }
            // parse resp
            if (resp != null) {
                try {
                    //emulate token expire
                    if (emulateTokenExpire) {
                        resp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // Parse JSON
                    resp_parsed = gson.fromJson(resp.first, GetBlitzResponse::class.java)
                } catch (e: Exception) {
                    errText = "parse error"
                }
                // tracking
                try {
                    if (errText == "") {
                        Log.d("NetworkManager", "[SERVER]resp received")
                        FabricManager.log("[NetworkManager]resp ok")
                    }
                } catch (e: Exception) {
                    errText = "parse error"
                }
                // A response that fails to parse is retried like a failed request, with a 3 s
                // delay between attempts; after the last retry resp_parsed stays null and the
                // error is reported.
                if (errText == "parse error") {
                    Log.d("NetworkManager", "parse error")
                    if (post.retries > 0) {
                        val retries = post.retries - 1
                        post = post.copy(post.reqData, post.script, retries)
                        count++
                        loop = true
                        continue
                    }
                }
            } else {
                // Reached only when sendPost threw, so errText holds the exception message; once
                // retries run out it falls through and becomes a "system" error below.
                Log.d("NetworkManager", errText)
                if (post.retries > 0) {
                    val retries = post.retries - 1
                    post = post.copy(post.reqData, post.script, retries)
                    count++
                    loop = true
                    continue
                }
            }

            // token expired: refresh it and retry
            if (resp_parsed?.error == "auth") {
                FabricManager.log("[NetworkManager]refreshing token")
                errText = "user token error"

                //start refresh token and retry
                when (AuthManager.authType) {
                    // The stale token is cleared before refreshToken() so the refresh cannot reuse
                    // the expired value; applyTokens then copies the new one into the request.
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                    else -> {}
                }

                count++

                AuthManager.refreshToken()

                val retries = post.retries - 1
                post = post.copy(post.reqData, post.script, retries)
                // Only the token matching authType is sent and the other is nulled, so the request
                // never carries both kinds.
                applyTokens(post)
                loop = true
                continue
            }
        }

        if (errText != "") {
            // Turns the failure into an empty GetBlitzResponse carrying the error fields, so
            // callers always get a response object and never an exception.
            resp_parsed = gson.fromJson("{}", GetBlitzResponse::class.java)
            (resp_parsed as BaseResponse).setErrorFields("system", errText)
        }

        // update user state/profile
        if (resp_parsed?.user_state != null && AuthManager.authType != 1) {
            AuthManager.profile.bonusPacks = resp_parsed.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp_parsed.user_state?.bfa2 ?: 0
        }

        // keep the minotec_token returned by the server
        if (resp_parsed?.user != null) {
            when (AuthManager.authType) {
                2 -> {}
                3 -> {
                    // With authType 3 the server's minotec_token replaces the stored one and the
                    // access token is dropped.
                    AuthManager.profile.minotec_token = resp_parsed.user?.minotec_token
                    AuthManager.profile.access_token = null
                }
                else -> {}
            }
        }

        val blitzResp = resp_parsed as GetBlitzResponse

        val blitzData = blitzResp.blitz_data?.apply {
            // Notification state and next_card come from the response's top level and are copied
            // onto blitz_data; when blitz_data is null both are skipped.
            start_notified = blitzResp.user_newblitz_notified
        }

        blitzData?.next_card = blitzResp.next_card

        val cards = blitzResp.cards
        if (cards != null) {
            //sorting cards
            Collections.sort(
                blitzResp.cards!!
            ) { first, second ->
                if (first.card_code == second.card_code) return@sort 0
                // Guild-chain cards sort after every other card; all other pairs compare equal,
                // and because the sort is stable they keep their server order.
                if (first.card_type == Constants.BLITZ_CARD_TYPE_GUILD_CHAIN) return@sort 1
                if (second.card_type == Constants.BLITZ_CARD_TYPE_GUILD_CHAIN) return@sort -1
                0
            }

            for (card in cards) println("~card:${card.card_code}")
        }

        return blitzResp
    }
}
