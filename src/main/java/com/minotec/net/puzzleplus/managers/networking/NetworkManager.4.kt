package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FinishBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FinishBlitzResponse
import kotlinx.coroutines.delay

object NetworkManager {

	suspend fun finishBlitz(score: Float, blitzModeId: Int, mapId: String?): FinishBlitzResponse {
		var firebaseToken: String? = null
		try {
			// A missing Firebase token is tolerated; the request is sent with a null token.
			firebaseToken = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).token
		} catch (e: Exception) {}
		var finishBlitzPost = Post(
				FinishBlitzRequest(score, blitzModeId, mapId, firebaseToken),
				getScriptUrl("blitz_finish.php")
		)
		val firstPost = finishBlitzPost
		var attempt = 0
		var errorMessage = ""

		var response_: BaseResponse? = null
		while (true) {
			if (attempt != 0) {
				Log.d("NetworkManager", "retrying $attempt of ${firstPost.retries}")
				// Each retry waits 3 seconds; the first attempt does not wait.
				delay(3 * 1000)
			}
			errorMessage = ""
			val data = Gson().toJson(finishBlitzPost.reqData)
			// the request body carries the user's tokens, so only the script is logged
			Log.d("NetworkManager", "[SERVER]raw req, script:${finishBlitzPost.script}")
			FabricManager.log("[NetworkManager]req${finishBlitzPost.script}")
			val response = try {
				// When emulateServerDelay is set, the first request is held back about 1000
				// seconds, once.
				if (emulateServerDelay) {
					delay(1000 * 1000)
					emulateServerDelay = false
				}
				NetworkManager.sendPost(data, finishBlitzPost.script, false, null)
			} catch (e: Exception) {
				FabricManager.log("[NetworkManager]request failed:$e")
				errorMessage = e.localizedMessage ?: "unknown error"
				null
			}

			if (response == null) {
				Log.d("NetworkManager", errorMessage)
				if (finishBlitzPost.retries > 0) {
					finishBlitzPost = finishBlitzPost.copy(finishBlitzPost.reqData, finishBlitzPost.script, finishBlitzPost.retries - 1)
					attempt++
					continue
				}
			} else {
				// When emulateTokenExpire is set, the real body is replaced once with an auth
				// error, which drives the token-refresh path.
				val data = if (emulateTokenExpire) {
					emulateTokenExpire = false
					"{\"error\":\"auth\"}" to 200
				} else response

				try {
					response_ = Gson().fromJson(data.first, FinishBlitzResponse::class.java)
					// the response may carry the user's token, so its body is not logged
					Log.d("NetworkManager","[SERVER]resp received")
					FabricManager.log("[NetworkManager]resp ok")
				} catch (e: Exception) {
					errorMessage = "parse error"
					Log.d("NetworkManager","parse error")
					if (finishBlitzPost.retries > 0) {
						finishBlitzPost = finishBlitzPost.copy(finishBlitzPost.reqData, finishBlitzPost.script, finishBlitzPost.retries - 1)
						attempt++
						continue
					}
				}
			}
			// error handling
			if (response_?.error == "auth") {
				errorMessage = "user token error"
				// trying to refresh tokens
				FabricManager.log("[NetworkManager]refreshing token")
				when (AuthManager.authType) {
					1 -> {}
					// The stale token is cleared before refreshing so that
					// AuthManager.refreshToken() works from an empty token for this auth type;
					// type 1 keeps its credentials.
					2 -> AuthManager.profile.access_token = ""
					3 -> AuthManager.profile.minotec_token = ""
				}
				attempt++
				AuthManager.refreshToken()
				// On an auth error the retry budget is still decremented, but the loop re-sends
				// without checking it, so auth retries continue while the server keeps answering
				// "auth".
				finishBlitzPost = finishBlitzPost.copy(finishBlitzPost.reqData, finishBlitzPost.script, finishBlitzPost.retries - 1)
				when (AuthManager.authType) {
					1 -> {}
					2 -> {
						// The refreshed token is copied into the request, and the token of the
						// other auth type is nulled so only one credential is sent.
						finishBlitzPost.reqData.user?.access_token = AuthManager.profile.access_token
						finishBlitzPost.reqData.user?.minotec_token = null
					}
					3 -> {
						finishBlitzPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
						finishBlitzPost.reqData.user?.access_token = null
					}
				}
			} else {
				break
			}
		}
		// Any leftover error message means every retry failed, so an empty response is built with
		// system_error "system" and that message, which keeps the return value non-null.
		if (errorMessage != "") {
			response_ = Gson().fromJson("{}", FinishBlitzResponse::class.java)
			(response_ as BaseResponse).system_error = "system"
			response_.error_message = errorMessage
		}

		response_?.user_state?.let {
			// Bonus state is not stored for auth type 1.
			if (AuthManager.authType != 1) {
				AuthManager.profile.bonusPacks = it.bfbonus
				AuthManager.profile.unawardedAds = it.bfa2
			}
		}

		response_?.user?.let {
			if (AuthManager.authType == 3) {
				AuthManager.profile.minotec_token = it.minotec_token
				AuthManager.profile.access_token = null
			}
		}

		return (response_ as FinishBlitzResponse).apply { if (error == null) updatePositions() }
	}

	@JvmField
	var emulateTokenExpire = false
	@JvmField
	var emulateServerDelay = false
}
