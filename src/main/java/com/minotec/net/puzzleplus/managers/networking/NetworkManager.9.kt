package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNewCatsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import kotlinx.coroutines.delay

/**
 * Both emulation flags are shared by all callers and reset themselves after one use.
 */
object NetworkManager {

    @JvmField
    var emulateTokenExpire = false
    @JvmField
    var emulateServerDelay = false

    suspend fun getNewCats(
        pre: List<String>,
        post: List<String>
    ): GetNewCatsResponse {

        val initialPost = Post(GetNewCatsRequest(pre, post), getScriptUrl("cnp_cats_and2.php"))
        var jobTask = initialPost

        val gson = Gson()
        var resp: BaseResponse? = null
        var overrideGenericError = ""

        var i = 0
        while (true) {
            if (i > 0) {
                // i counts rounds, while the total shown is the starting retry budget.
                Log.d("NetworkManager", "retrying $i of ${initialPost.retries}")
                // The first attempt goes out at once; each retry waits 3 seconds.
                delay(3000L)
            }
            // Cleared on every attempt, so a success after earlier failures returns no system
            // error.
            overrideGenericError = ""

            val reqData = jobTask.reqData
            val script = jobTask.script
            val strPostdata = gson.toJson(reqData)

            fun prepRequest(rawReqData: String): Unit {
                Log.d("NetworkManager", "[SERVER]raw req:"+rawReqData+", script:"+script)
                FabricManager.log("[NetworkManager]req"+script)
            }

            //pre-request ops
            prepRequest(strPostdata)

            var postResult: Pair<String, Int>? = null
            try {
                if (emulateServerDelay) {
                    // The emulated delay applies once, because the flag is cleared after it.
                    delay(1000000L)
                    emulateServerDelay = false
                }

                postResult = sendPost(strPostdata, script, false, null)
            } catch (e: Exception) {
                //all network errors would land here
                FabricManager.log("[NetworkManager]request failed:$e")
                // This message becomes error_msg if every retry fails.
                overrideGenericError = e.localizedMessage ?: "unknown error"
            } //end try

            if (postResult != null) {
                val emulatedResult = if (emulateTokenExpire) {
                    //reset emulator
                    emulateTokenExpire = false
                    // The emulated auth error arrives as a normal 200 reply, so it takes the real
                    // token refresh path, once.
                    Pair("{\"error\":\"auth\"}", 200)
                } else {
                    postResult
                }

                try {
                    resp = gson.fromJson(
                        emulatedResult.first,
                        GetNewCatsResponse::class.java
                    )
                    Log.d("NetworkManager", "[SERVER]raw resp: " + emulatedResult.first)
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    //JSON parse error || can't be parsed as expected response format
                    overrideGenericError = "parse error"
                    Log.d("NetworkManager", overrideGenericError)

                    // A parse failure retries only while budget remains; otherwise it falls
                    // through and ends with "parse error".
                    if (jobTask.retries > 0) {
                        jobTask = jobTask.copy(
                            reqData = reqData,
                            script = script,
                            retries = jobTask.retries - 1
                        )
                        i++
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", overrideGenericError)

                // A network failure follows the same budget rule as a parse failure.
                if (jobTask.retries > 0) {
                    jobTask = jobTask.copy(
                        reqData = reqData,
                        script = script,
                        retries = jobTask.retries - 1
                    )
                    i++
                    continue
                }
            }

            // Also reached with a stale resp from an earlier round, or with null when no response
            // parsed.
            if (resp?.error == "auth") {
                //user token expired
                overrideGenericError = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")

                //need to refresh token
                when (AuthManager.authType) {
                    2 -> {
                        AuthManager.profile.access_token = ""
                    }
                    3 -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }

                AuthManager.refreshToken()
                // The auth round spends one retry but does not check the budget before continuing.
                jobTask = jobTask.copy(
                    reqData = reqData,
                    script = script,
                    retries = jobTask.retries -1
                ) //form request anew with renewed token
                //substituting profile info into post data
                jobTask.reqData.user?.apply {
                    if (AuthManager.authType == 2) {
                        this.access_token = AuthManager.profile.access_token
                        this.minotec_token = null
                    } else if (AuthManager.authType == 3) {
                        this.minotec_token = AuthManager.profile.minotec_token
                        this.access_token = null
                    }
                }
                //go to next round
                i++
                continue
            } else {
                break
            }
        } //while()

        // Any error still recorded after the loop replaces the whole response with an empty one
        // marked "system", dropping parsed data.
        if (overrideGenericError != "") {
            resp = gson.fromJson("{}", GetNewCatsResponse::class.java)
            (resp as BaseResponse).error = "system"
            resp.error_msg = overrideGenericError
        }

        //save user state from the response
        if (resp?.user_state != null) {
            // Auth type 1 never stores bonus counters; missing fields are stored as 0.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = resp?.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = resp?.user_state?.bfa2 ?: 0
            }
        }
        //update our token
        if (resp?.user != null) {
            // Only auth type 3 takes a token from the response, replacing the access token with
            // null.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = resp?.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // This cast assumes resp was set by parsing or by the error fallback.
        return resp as GetNewCatsResponse
    }


}
