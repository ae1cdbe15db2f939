package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzMessageIdRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse
import kotlinx.coroutines.delay

object NetworkManager {

  var emulateServerDelay = false
  var emulateTokenExpire = false

  suspend fun getBlitzPostId(): GetBlitzMessageIdResponse {
    val initialPost = Post(GetBlitzMessageIdRequest(), getScriptUrl("blitz_prep_sharemsg.php"))
    var post = initialPost
    var response: GetBlitzMessageIdResponse? = null
    val gson = Gson()
    var errText = ""
    var retry = true
    var i = 0
    while (retry) {
      // every attempt starts without an error
      errText = ""
      // Attempts after the first wait three seconds. i counts the attempts only for logging.
      if (i != 0) {
        Log.d("NetworkManager", "retrying $i of ${initialPost.retries}")
        delay(3000) // wait before retry
      }
      retry = false

      val rawReq = gson.toJson(post.reqData)
      Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${post.script}")
      FabricManager.log("[NetworkManager]req${post.script}")

      val serverRet = try {
        if (emulateServerDelay) {
          // The emulation flags are one-shot and reset after one use, so the retried attempt
          // behaves normally.
          delay(1000000) // emulate a very slow server
          emulateServerDelay = false
        }
        sendPost(rawReq, post.script, false, null)
      } catch (ex: Exception) {
        FabricManager.log("[NetworkManager]request failed:$ex")
        errText = ex.localizedMessage ?: "unknown error"
        null
      }

      if (serverRet != null) {
        try {
          // emulate auth
          val ret = if (emulateTokenExpire) {
            // A fake auth error body with status 200 exercises the token refresh path.
            val emulated = Pair("{\"error\":\"auth\"}", 200)
            emulateTokenExpire = false
            emulated
          } else serverRet

          response = gson.fromJson(ret.first, GetBlitzMessageIdResponse::class.java)
          Log.d("NetworkManager", "[SERVER]raw resp: ${ret.first}")
          FabricManager.log("[NetworkManager]resp ok")
        } catch (e: Exception) {
          errText = "parse error"
          Log.d("NetworkManager", errText)
          if (post.retries > 0) {
            // Each failed send or parse uses up one retry from the copied post. When retries reach
            // zero, the loop ends with errText still set.
            post = post.copy(retries = post.retries - 1)
            i = i + 1
            retry = true
            continue
          }
        }
      } else {
        Log.d("NetworkManager", errText)
        if (post.retries > 0) {
          post = post.copy(retries = post.retries - 1)
          i = i + 1
          retry = true
          continue
        }
      }
      // An auth error always triggers another attempt: the stored token for the current auth type
      // is cleared, refreshed, then copied into the request. This path does not check for
      // remaining retries.
      if (response != null && response.error == "auth") {
        errText = "user token error"
        FabricManager.log("[NetworkManager]refreshing token")
        when (AuthManager.authType) {
          2 -> AuthManager.profile.access_token = ""
          3 -> AuthManager.profile.minotec_token = ""
        }
        i = i + 1
        retry = true
        AuthManager.refreshToken()
        post = post.copy(retries = post.retries - 1)
        //--  update new authData
        when (AuthManager.authType) {
          2 ->
          {
            // Only one token is sent per request, so the token of the other auth type is nulled.
            post.reqData.user?.access_token = AuthManager.profile.access_token
            post.reqData.user?.minotec_token = null
          }
          3 ->
          {
            post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
            post.reqData.user?.access_token = null
          }
        }
      }
    }
    // A leftover error text means the last attempt failed. The result is then replaced by a
    // synthetic "system" error, even if a body was parsed.
    if (errText != "") {
      response = gson.fromJson("{}", GetBlitzMessageIdResponse::class.java)
      (response as BaseResponse).error = "system"
      response.error_text = errText
    }
    if (response?.user_state != null) {
      // Profiles with auth type 1 never take bonus counters from the server. Missing values become
      // 0.
      if (AuthManager.authType != 1) {
        AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
        AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
      }
    }
    if (response?.user != null) {
      // For auth type 3 the server may issue a new minotec token, which replaces the access token.
      if (AuthManager.authType == 3) {
        AuthManager.profile.minotec_token = response.user?.minotec_token
        AuthManager.profile.access_token = null
      }
    }
    return response as GetBlitzMessageIdResponse
  }

}
