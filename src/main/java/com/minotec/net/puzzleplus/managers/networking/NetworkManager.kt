/*
 * Sends the app's JSON POST requests and plain GET downloads, and turns every POST outcome into a
 * typed response object. Most request methods wrap their request in a Post with a retry budget,
 * serialize it, call sendPost, parse the body with Gson or JsonCodec, and loop. A failed send or
 * an unparsable body is retried after a 3000 ms pause while the budget lasts, and an "auth" error
 * blanks the stored token, calls AuthManager.refreshToken and resends with the new token. After
 * the loop a leftover error becomes an empty response with error "system", and the reply's
 * user_state and user fields are written into AuthManager.profile. The state these methods share
 * is AuthManager's auth type and profile plus the two emulate flags, which most of them read and
 * clear; sendGet and both loadEnc variants skip the loop and return a GetResponse instead.
 */
package com.minotec.net.puzzleplus.managers.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DecryptorManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BaseRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.MarkGalImageRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetGalleryMsgIdRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetGalPiecesRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.BuyRevokedPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FeedbackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FetchMinotecTokenRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FinishBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GalleryRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzBoardRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzMessageIdRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNewCatsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNoAuthSubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetNotificationListRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackJsonRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetRecommsRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.RemovePackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SearchPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SetIDFARequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.StartBlitzRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SubscriptionRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.MarkGalImageResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetGalleryMsgIdResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetGalPiecesResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BuyRevokedPackResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FeedbackResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FetchMinotecTokenResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FinishBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNoAuthSubscriptionResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackJsonResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.RemovePackResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SetIDFAResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.StartBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SubscriptionResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import com.minotec.net.puzzleplus.managers.DownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections
import kotlin.NoWhenBranchMatchedException
import kotlin.Pair
import kotlinx.coroutines.delay
import kotlinx.coroutines.TimeoutCancellationException
import json.JsonCodec
import org.apache.commons.io.IOUtils

/**
 * Singleton manager that performs the app's network requests.
 */
object NetworkManager {

    /**
     * Generic wrapper class for API responses containing status and data.
     * @param status HTTP status code from the response
     * @param data The response data of type T
     */
    class GetResponse<out T>(
        val status : Int,
        val data : T?
    )

    
    // Flags for emulating server-side conditions during testing
    @JvmField
    var emulateServerDelay = false      // Simulate a delayed server response
    @JvmField
    var emulateTokenExpire = false      // Simulate expired authentication token

    //bought revoked pack
    suspend fun buyRevokedPack(cardId:String) : BuyRevokedPackResponse {
        // Sends a BuyRevokedPackRequest for cardId to shop_do.php with the default budget of 4
        // retries, so a request that keeps failing is sent at most five times. firstPost is kept
        // only for the retry log, which always prints its starting count, for example "retrying 2
        // of 4".
        val firstPost = Post(BuyRevokedPackRequest(cardId), getScriptUrl("shop_do.php"))
        // On every retry post is replaced by a copy with one fewer retry. Post.copy is a shallow
        // data class copy, so every copy shares the same reqData object with firstPost.
        var post = firstPost
        val gson = Gson()
        // raw holds the error text of the current pass and is cleared at the top of each pass, so
        // only the last pass decides whether a "system" error response is built after the loop.
        var raw = ""
        // resp is not cleared between passes, so a pass whose send fails keeps the object parsed
        // by an earlier pass; the retry checks below stop such a stale reply from causing a resend
        // once retries reach zero.
        var resp:BaseResponse? = null
        var i = 0
        // The loop runs again only where repeat is set back to true: after a send or parse failure
        // with retries left, or after an "auth" reply with retries left.
        var repeat = true
        while (repeat) {
            if (i!=0) {
                Log.d("NetworkManager", "retrying $i of ${firstPost.retries}")
                // Every pass after the first waits 3000 ms before sending; the first pass sends at
                // once.
                delay(3000)
            }
            raw = ""
            // The body is serialized from post.reqData on each pass, so tokens that the auth
            // branch writes into reqData.user are part of the next body.
            val sendRaw = gson.toJson(post.reqData)
            // The debug log carries the whole request body, tokens included, together with the
            // script URL.
            Log.d("NetworkManager", "[SERVER]raw req:$sendRaw, script:${post.script}")
            if (FabricManager.inited) {
                FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")
            }
            // Cleared before sending so that a pass which reaches neither retry branch nor the
            // auth branch ends the loop.
            repeat = false
            var sendResp: Pair<String, Int>? = null
            try {
                // With emulateServerDelay set, the pass suspends for 1,000,000 ms, about 16
                // minutes 40 seconds, before sending. The flag is cleared only after that wait, so
                // any request that starts meanwhile also waits.
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }
                // sendPost receives the JSON body, the script URL, false and no extra headers. Its
                // result pairs the reply body, as first, with an Int, and only first is read here.
                sendResp = sendPost(sendRaw, post.script, false, null)
            } catch (e:Exception) {
                if (FabricManager.inited) {
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]request failed:$e")
                }
                // A thrown exception becomes the error text, taken from its localized message or
                // "unknown error" when there is none.
                raw = e.localizedMessage ?: "unknown error"
            }
            if (sendResp!=null) {
                try {
                    if (emulateTokenExpire) {
                        // A set emulateTokenExpire swaps the real reply for a body whose error is
                        // "auth", which sends this pass into the token refresh branch below if
                        // retries remain.
                        sendResp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // Gson fills a BuyRevokedPackResponse from the body; a body that is not valid
                    // JSON for that type throws and is handled as a parse error.
                    resp = gson.fromJson(sendResp.first, BuyRevokedPackResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${sendResp.first}")
                    if (FabricManager.inited) {
                        FirebaseCrashlytics.getInstance().log("[NetworkManager]resp ok")
                    }
                } catch (e:Exception) {
                    // On a parse failure with retries left the pass restarts; with none left it
                    // falls through, and the "parse error" text later turns the result into a
                    // "system" error.
                    raw = "parse error"
                    Log.d("NetworkManager", "parse error")
                    if (post.retries > 0) {
                        // Worked example: starting at 4, successive failures leave 3, 2, 1 and 0,
                        // so the fifth failing pass finds retries at 0, falls through and ends the
                        // loop.
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        i++
                        repeat = true
                        continue
                    }
                }
            }
            else {
                // A send that threw logs the exception text kept in raw before the retry check.
                Log.d("NetworkManager", raw)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    i++
                    repeat = true
                    continue
                }
            }
            // server rejected the token: clear it, refresh it and send again
            if (resp != null && resp.error == "auth" && post.retries > 0) {
                // This text never reaches the caller from here: the resend's pass clears it at its
                // top, so a successful resend returns its own reply without a "system" error.
                raw = "user token error"
                if (FabricManager.inited) {
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")
                }

                // The rejected token of the current auth type is blanked before the refresh; any
                // other auth type matches no branch and leaves the profile unchanged.
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }

                // i counts passes for the retry log and grows on every kind of retry, so after one
                // parse failure and one auth error the next log reads "retrying 2 of 4".
                i++
                AuthManager.refreshToken()
                // Like the transport and parse paths, this retry is gated on retries > 0, so
                // repeated "auth" replies stop once the retry count reaches zero.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                // Whatever refreshToken left in the profile goes into the request; if it set no
                // new value, the resend carries the empty string written above. The other token
                // field is nulled so only one token is sent.
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
                repeat = true
                continue
            }
        }
        // raw can only hold a send or parse failure of the last pass here, because the auth branch
        // always loops and the next pass clears it. A fresh object parsed from "{}" then replaces
        // resp and carries error "system" with that text.
        if (raw !="") {
            resp = gson.fromJson("{}", BuyRevokedPackResponse::class.java)
            setErrorFields(resp as BaseResponse, "system", raw)
        }
        // The profile counters follow the server's user_state for every auth type except
        // AUTH_NONE; where bfbonus or bfa2 is null the counter is set to 0.
        if (resp?.user_state != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = resp.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = resp.user_state?.bfa2 ?: 0
            }
        }
        // This runs for the stub too, so whether the profile changes depends only on whether the
        // returned object has a user.
        if (resp?.user != null) {
            // For auth type 3 the server may issue a new minotec token, which replaces the stored
            // one and clears access_token.
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = resp.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // The cast returns the same object typed as BuyRevokedPackResponse, whether it came from
        // the server or from the "{}" stub.
        return resp as BuyRevokedPackResponse
    }

    /**
     * Log tag used by fetchMinotecToken, getGallery, removePack, searchPacks, sendFeedback and the
     * JsonCodec-based methods; getPacks uses LOGTAG and the others write "NetworkManager" inline,
     * all the same text.
     */
    const val TAG: String = "NetworkManager"
    /**
     * Only fetchMinotecToken waits with this constant; the other methods write 3000 ms out or use
     * DEFAULT_RETRY_DELAY or NETWORK_DELAY, which hold the same length.
     */
    const val RETRY_INTERVAL: Long = 3000
    /**
     * fetchMinotecToken gives a failed result this error code; the other methods write "system"
     * directly.
     */
    const val SYSTEM = "system"

    // Debug switches: hold the next request for a long time / fake an expired token answer once

    suspend fun fetchMinotecToken(accToken: String, fbToken: String?): FetchMinotecTokenResponse
    {
        // Sends accToken and the optional fbToken to usercheck2.php, the script setIDFA also posts
        // to, with the default budget of 4 retries.
        val initialPost = Post(FetchMinotecTokenRequest(accToken, fbToken), getScriptUrl("usercheck2.php"))
        val gson = Gson()
        var resp: BaseResponse? = null
        var post = initialPost
        // err is the error of the current pass; it is cleared at the top of each pass, before the
        // retry pause.
        var err = ""
        // retried counts passes for the retry log only; the remaining budget lives in
        // post.retries.
        var retried = 0
        var again = true
        // Each pass sets again to false after logging and sets it back to true only on a retry or
        // an auth resend, so a pass that ends without either stops the loop.
        while (again)
        {
            err = ""
            if (retried != 0) {
                android.util.Log.d(TAG, "retrying $retried of ${initialPost.retries}")
                delay(RETRY_INTERVAL)
            }
            // Serialized again on every pass from the shared reqData, so a refreshed token written
            // into reqData.user is in the next body.
            val jsonRawString = gson.toJson(post.reqData)
            android.util.Log.d(TAG, "[SERVER]raw req:$jsonRawString, script:${post.script}")
            if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]req${post.script}")

            var httpResPair: Pair<String, Int>? = null
            // Reset before the send so that a later branch has to ask for another pass explicitly.
            again = false
            try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }
                // A thrown exception leaves httpResPair null, which sends the pass into the
                // transport retry branch below.
                httpResPair = sendPost(jsonRawString, post.script, false, null)
            } catch (e: Exception) {
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]request failed:$e")
                err = "${e.localizedMessage ?: "unknown error"}"
            }
            if (httpResPair != null) {
                try {
                    if (emulateTokenExpire) {
                        httpResPair = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    // The !! is a non-null assertion that the surrounding check has already made
                    // true.
                    resp = gson.fromJson(httpResPair!!.first, FetchMinotecTokenResponse::class.java)
                    android.util.Log.d(TAG, "[SERVER]raw resp: ${httpResPair!!.first}")
                    if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]resp ok")
                } catch (e: Exception) {
                    err = "parse error"
                    // The parse failure is logged under TAG before the retry check.
                    android.util.Log.d(TAG, err)
                    if (post.retries > 0) {
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        ++retried
                        again = true
                        continue
                    }
                }
            } else {
                android.util.Log.d(TAG, err)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    ++retried
                    again = true
                    continue
                }
            }
            // An "auth" error resets the token for the current auth type, refreshes it and resends
            // with the new one while post.retries is above zero, so repeated "auth" answers stop
            // once it reaches zero.
            if (resp?.error == "auth" && post.retries > 0) {
                // The text is cleared on the resend's pass, so it reaches the caller only if
                // nothing follows, which this branch never allows because again is set.
                err = "user token error"
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[$TAG]refreshing token")
                // An if/else chain here; an auth type other than AUTH_FACEBOOK and AUTH_GOOGLE
                // blanks nothing, yet the request is still resent after the refresh.
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                    AuthManager.profile.minotec_token = ""
                }
                // retried and again are set before the refresh, and this branch has no continue:
                // the pass simply ends and the while condition starts the next one.
                ++retried
                again = true
                // The refresh runs between blanking the stored token and copying the profile's
                // token into the request, so the resend carries whatever token it leaves behind.
                AuthManager.refreshToken()    // this function should wait
                // The copy shares reqData, so the token lines below change the same request object
                // that initialPost holds.
                post = post.copy(post.reqData, post.script, post.retries - 1)
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                    post.reqData.user?.minotec_token =
                            AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
            }
        }
        // isNotEmpty is the same test as the != "" check in the other methods; only a send or
        // parse failure of the last pass can leave err set.
        if (err.isNotEmpty()) {
            resp = gson.fromJson("{}", FetchMinotecTokenResponse::class.java)
            (resp as BaseResponse).setErrorFields(SYSTEM, err)
        }
        // A missing user_state or an auth type of AUTH_NONE leaves bonusPacks and unawardedAds
        // unchanged; a null bfbonus or bfa2 sets 0.
        if (resp?.user_state != null && AuthManager.authType != AuthManager.AUTH_NONE) {
            AuthManager.profile.bonusPacks = resp?.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp?.user_state?.bfa2 ?: 0
        }
        // For AUTH_GOOGLE the reply's minotec_token always replaces the stored one, so a user
        // object without it leaves the profile with neither token.
        if (resp?.user != null && AuthManager.authType == AuthManager.AUTH_GOOGLE) {
            AuthManager.profile.minotec_token =
                    resp?.user?.minotec_token
            AuthManager.profile.access_token = null
        }
        // Returns either the parsed reply, which may still carry a server error such as "auth", or
        // the "system" stub.
        return resp as FetchMinotecTokenResponse
    }

	/**
	 * Reports a finished blitz with score, mode and map to blitz_finish.php, adding the device's
	 * Firebase messaging token when one is ready. The loop is a while (true) that leaves only
	 * through the break below, so every retry path ends in continue. A reply with no error has
	 * updatePositions applied before it is returned.
	 */
	suspend fun finishBlitz(score: Float, blitzModeId: Int, mapId: String?): FinishBlitzResponse {
		// Starts null and stays null unless the token task already holds a result.
		var firebaseToken: String? = null
		try {
			// token is a Task; reading result throws when the task has not completed successfully,
			// and the empty catch then leaves firebaseToken null, so the request is sent without
			// it instead of waiting.
			firebaseToken = FirebaseMessaging.getInstance().token.result
		} catch (e: Exception) {}
		var finishBlitzPost = Post(
				FinishBlitzRequest(score, blitzModeId, mapId, firebaseToken),
				getScriptUrl("blitz_finish.php")
		)
		// firstPost is read only by the retry log, which prints its starting budget.
		val firstPost = finishBlitzPost
		var attempt = 0
		var errorMessage = ""

		// response_ holds the last parsed reply across passes and is not cleared between them.
		var response_: BaseResponse? = null
		while (true) {
			if (attempt != 0) {
				Log.d("NetworkManager", "retrying $attempt of ${firstPost.retries}")
				delay(3 * 1000)
			}
			errorMessage = ""
			// A new Gson is made on each pass; it keeps no state, so this gives the same JSON as
			// one shared instance.
			val data = Gson().toJson(finishBlitzPost.reqData)
			// the request body carries the user's tokens, so only the script is logged
			Log.d("NetworkManager", "[SERVER]raw req, script:${finishBlitzPost.script}")
			FabricManager.log("[NetworkManager]req${finishBlitzPost.script}")
			val response = try {
				if (emulateServerDelay) {
					delay(1000 * 1000)
					emulateServerDelay = false
				}
				// Qualifying with NetworkManager calls the same member sendPost the other methods
				// call.
				NetworkManager.sendPost(data, finishBlitzPost.script, false, null)
			} catch (e: Exception) {
				FabricManager.log("[NetworkManager]request failed:$e")
				// The try expression yields null on any exception, and that null sends the pass
				// into the retry branch below.
				errorMessage = e.localizedMessage ?: "unknown error"
				null
			}

			// With retries left the pass restarts; with none it falls through to the auth check,
			// where a null or non-"auth" response_ reaches break.
			if (response == null) {
				Log.d("NetworkManager", errorMessage)
				if (finishBlitzPost.retries > 0) {
					finishBlitzPost = finishBlitzPost.copy(finishBlitzPost.reqData, finishBlitzPost.script, finishBlitzPost.retries - 1)
					attempt++
					continue
				}
			} else {
				// This data shadows the request string above; it is the pair whose first element
				// is parsed, either the real reply or the one-time "auth" body.
				val data = if (emulateTokenExpire) {
					emulateTokenExpire = false
					"{\"error\":\"auth\"}" to 200
				} else response

				try {
					// Only the script is logged for this request and reply; the parsed object
					// replaces response_ for the rest of the method.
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
			if (response_?.error == "auth" && finishBlitzPost.retries > 0) {
				// Cleared at the top of the resend's pass like every other error text, so it never
				// outlives a successful resend.
				errorMessage = "user token error"
				// trying to refresh tokens
				FabricManager.log("[NetworkManager]refreshing token")
				when (AuthManager.authType) {
					// AUTH_NONE blanks no token, but the request is still resent after the refresh
					// with an unchanged body.
					AuthManager.AUTH_NONE -> {}
					AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
					AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
				}
				// attempt grows on every retry kind and drives both the pause and the log number.
				attempt++
				AuthManager.refreshToken()
				// On an auth error the retry budget is decremented, and like the transport and parse
				// paths this retry needs retries > 0, so repeated "auth" answers stop at zero.
				finishBlitzPost = finishBlitzPost.copy(finishBlitzPost.reqData, finishBlitzPost.script, finishBlitzPost.retries - 1)
				// The profile token of the current auth type is copied into the shared
				// reqData.user, and the other token is nulled; with no user object nothing is
				// written.
				when (AuthManager.authType) {
					AuthManager.AUTH_NONE -> {}
					AuthManager.AUTH_FACEBOOK -> {
						finishBlitzPost.reqData.user?.access_token = AuthManager.profile.access_token
						finishBlitzPost.reqData.user?.minotec_token = null
					}
					AuthManager.AUTH_GOOGLE -> {
						finishBlitzPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
						finishBlitzPost.reqData.user?.access_token = null
					}
				}
			} else {
				// Reached when the reply is not an "auth" error or no retries remain, including
				// after a last send or parse failure.
				break
			}
		}
		// Any leftover error message means every retry failed, so an empty response is built with
		// error "system" and that message, which keeps the return value non-null.
		if (errorMessage != "") {
			// The stub is parsed from "{}" and then given error "system" and the failure text.
			response_ = Gson().fromJson("{}", FinishBlitzResponse::class.java)
			(response_ as BaseResponse).error = "system"
			response_.error_text = errorMessage
		}

		// let runs only for a non-null user_state; here bfbonus and bfa2 are assigned without a
		// fallback to 0.
		response_?.user_state?.let {
			if (AuthManager.authType != AuthManager.AUTH_NONE) {
				AuthManager.profile.bonusPacks = it.bfbonus
				AuthManager.profile.unawardedAds = it.bfa2
			}
		}

		// Only AUTH_GOOGLE adopts the returned minotec_token, clearing the access token at the
		// same time.
		response_?.user?.let {
			if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
				AuthManager.profile.minotec_token = it.minotec_token
				AuthManager.profile.access_token = null
			}
		}

		// updatePositions runs only for a reply without error, so the "system" stub and any server
		// error come back unchanged.
		return (response_ as FinishBlitzResponse).apply { if (error == null) updatePositions() }
	}

    // auth type 2 sends the access_token, auth type 3 the minotec_token
    private fun applyTokens(post: Post) {
        // Copies the profile token for the current auth type into the request's user and nulls the
        // other one. Only getBlitzData calls it, and it writes nothing when reqData.user is null
        // or the auth type is neither AUTH_FACEBOOK nor AUTH_GOOGLE.
        val user = post.reqData.user

        if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
            user?.access_token = AuthManager.profile.access_token
            post.reqData.user?.minotec_token = null

        } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
            user?.minotec_token = AuthManager.profile.minotec_token
            post.reqData.user?.access_token = null
        }
    }

    // Fetches blitz data, retrying on failures and refreshing the user token when the
    // server reports it has expired.
    suspend fun getBlitzData(inChainGame: Boolean = false, inActiveCard: Boolean = false, checkInChainGame: Boolean = false): GetBlitzResponse {
        // Builds the blitz data request from a fixed true followed by the three flags in parameter
        // order, posted to blitz_get_data.php with the default 4 retries.
        val firstPost = Post(
            GetBlitzRequest(true, inChainGame, inActiveCard, checkInChainGame),
            getScriptUrl("blitz_get_data.php")
        )
        var post = firstPost

        // resp_parsed is kept across passes; only a parse that succeeds replaces it.
        var resp_parsed: BaseResponse? = null
        val gson = Gson()
        var count = 0
        // errText is the error of the current pass and decides, after the loop, whether a "system"
        // stub is returned.
        var errText = ""
        // cleared before each request; every path that retries sets it again
        var loop = true

        // Each pass clears errText, pauses 3000 ms if it is a retry, and sends; only the retry and
        // auth paths set loop back to true.
        while (loop) {
            errText = ""
            if (count != 0) {
                Log.d("NetworkManager", "retrying $count of ${firstPost.retries}")
                delay(3000)
            }
            var resp: Pair<String, Int>? = null
            val jsonData = gson.toJson(post.reqData)
            // Only the script is logged, not the request body.
            Log.d("NetworkManager", "[SERVER]raw req, script:${post.script}")
            FabricManager.log("[NetworkManager]req${post.script}")
            // Set false before the send so that a pass with no retry request ends the loop.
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
                // A parse exception sets "parse error" but does not leave the block at once; the
                // tracking step and the check on errText below decide the retry.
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
                    // This block only logs success; errText is still empty after a good parse, so
                    // the next check sees no error.
                    if (errText == "") {
                        Log.d("NetworkManager", "[SERVER]resp received")
                        FabricManager.log("[NetworkManager]resp ok")
                    }
                } catch (e: Exception) {
                    errText = "parse error"
                }
                // Only a parse failure retries in this branch; a transport failure leaves resp
                // null and is handled by the else branch.
                if (errText == "parse error") {
                    Log.d("NetworkManager", "parse error")
                    if (post.retries > 0) {
                        // Worked example: with 2 retries left a parse failure sends the next pass
                        // with 1, and the log prints count against the starting 4.
                        val retries = post.retries - 1
                        post = post.copy(post.reqData, post.script, retries)
                        count++
                        loop = true
                        continue
                    }
                }
            } else {
                // The send failed and errText holds the exception text.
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
            if (resp_parsed?.error == "auth" && post.retries > 0) {
                // The rejected token is blanked, refreshToken runs, one retry is spent, and
                // applyTokens copies the profile's current token into the shared reqData before
                // the next pass.
                FabricManager.log("[NetworkManager]refreshing token")
                errText = "user token error"

                //start refresh token and retry
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                    else -> {}
                }

                // count grows before the refresh so the next pass pauses and logs its number.
                count++

                AuthManager.refreshToken()

                // The decremented budget is what stops repeated "auth" replies: at 0 the auth
                // condition above no longer matches.
                val retries = post.retries - 1
                post = post.copy(post.reqData, post.script, retries)
                // applyTokens writes into the same reqData that firstPost holds, since copy does
                // not duplicate it.
                applyTokens(post)
                loop = true
                continue
            }
        }

        // Only a send or parse failure on the last pass leaves errText set here; the stub then
        // replaces any earlier reply.
        if (errText != "") {
            resp_parsed = gson.fromJson("{}", GetBlitzResponse::class.java)
            (resp_parsed as BaseResponse).setErrorFields("system", errText)
        }

        // update user state/profile
        if (resp_parsed?.user_state != null && AuthManager.authType != AuthManager.AUTH_NONE) {
            // A null bfbonus or bfa2 resets the matching counter to 0.
            AuthManager.profile.bonusPacks = resp_parsed.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp_parsed.user_state?.bfa2 ?: 0
        }

        // keep the minotec_token returned by the server
        if (resp_parsed?.user != null) {
            // AUTH_FACEBOOK and any other type keep the stored tokens even when the reply has a
            // user.
            when (AuthManager.authType) {
                AuthManager.AUTH_FACEBOOK -> {}
                AuthManager.AUTH_GOOGLE -> {
                    // With authType 3 the server's minotec_token replaces the stored one and the
                    // access token is dropped.
                    AuthManager.profile.minotec_token = resp_parsed.user?.minotec_token
                    AuthManager.profile.access_token = null
                }
                else -> {}
            }
        }

        // From here the response is post-processed: blitz_data gets its notified flag and next
        // card, then the cards are ordered.
        val blitzResp = resp_parsed as GetBlitzResponse

        // apply runs only when blitz_data is present and copies user_newblitz_notified into
        // start_notified on the object the response holds.
        val blitzData = blitzResp.blitz_data?.apply {
            start_notified = blitzResp.user_newblitz_notified
        }

        // next_card is copied from the top level of the response into blitz_data; with no
        // blitz_data nothing is set.
        blitzData?.next_card = blitzResp.next_card

        // cards and blitzResp.cards are the same list, so sorting through blitzResp.cards!! also
        // orders the list iterated by the print loop.
        val cards = blitzResp.cards
        if (cards != null) {
            //sorting cards
            Collections.sort(
                blitzResp.cards!!
            ) { first, second ->
                if (first.card_code == second.card_code) return@sort 0
                // A card of type BLITZ_CARD_TYPE_GUILD_CHAIN compares as greater than the other
                // card, so such cards move to the end; cards with the same card_code, or two cards
                // where neither is a guild chain card, compare equal. Collections.sort is stable,
                // so equal cards keep the server's order. Example: A (guild chain), B, C sort to
                // B, C, A.
                if (first.card_type == Constants.BLITZ_CARD_TYPE_GUILD_CHAIN) return@sort 1
                if (second.card_type == Constants.BLITZ_CARD_TYPE_GUILD_CHAIN) return@sort -1
                0
            }

            // Each card code is printed to standard output after sorting.
            for (card in cards) println("~card:${card.card_code}")
        }

        // Returns the response with the sorted cards, or the "system" stub, which has no cards to
        // sort.
        return blitzResp
    }

  /**
   * Asks blitz_prep_sharemsg.php for a share message id with the default 4 retries. The parsed
   * reply goes straight into the typed response variable, so the final cast only confirms its
   * type.
   */
  suspend fun getBlitzPostId(): GetBlitzMessageIdResponse {
    val initialPost = Post(GetBlitzMessageIdRequest(), getScriptUrl("blitz_prep_sharemsg.php"))
    // post carries the remaining budget; initialPost keeps the starting one for the log.
    var post = initialPost
    var response: GetBlitzMessageIdResponse? = null
    val gson = Gson()
    // errText decides after the loop whether a "system" stub replaces the reply.
    var errText = ""
    var retry = true
    var i = 0
    while (retry) {
      // every attempt starts without an error
      errText = ""
      // Every pass after the first waits 3000 ms; i counts those passes.
      if (i != 0) {
        Log.d("NetworkManager", "retrying $i of ${initialPost.retries}")
        delay(3000) // wait before retry
      }
      // Cleared before the send; only a retry path or the auth branch sets it to true again.
      retry = false

      val rawReq = gson.toJson(post.reqData)
      Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${post.script}")
      FabricManager.log("[NetworkManager]req${post.script}")

      // The try expression yields the reply pair or null; a null makes the else branch below
      // retry.
      val serverRet = try {
        if (emulateServerDelay) {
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
            // The emulated reply is a complete pair with the body {"error":"auth"} and 200, parsed
            // like a real one.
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
            // copy with a named retries argument keeps reqData and script. Worked example: two
            // failures bring a budget of 4 to 2, and the third pass logs "retrying 2 of 4".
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
      // An auth error triggers another attempt while retries remain: the stored token for the
      // current auth type is cleared, refreshed, then copied into the request.
      if (response != null && response.error == "auth" && post.retries > 0) {
        // Cleared at the top of the next pass, which the retry flag below makes certain.
        errText = "user token error"
        FabricManager.log("[NetworkManager]refreshing token")
        when (AuthManager.authType) {
          AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
          AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
        }
        // retry is set before refreshToken, and the when below is the last statement of the pass,
        // so the loop tests retry and runs again.
        i = i + 1
        retry = true
        // Runs after the stored token is blanked; whatever it leaves in the profile is written
        // into the request next.
        AuthManager.refreshToken()
        post = post.copy(retries = post.retries - 1)
        //--  update new authData
        when (AuthManager.authType) {
          AuthManager.AUTH_FACEBOOK ->
          {
            post.reqData.user?.access_token = AuthManager.profile.access_token
            post.reqData.user?.minotec_token = null
          }
          AuthManager.AUTH_GOOGLE ->
          {
            post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
            post.reqData.user?.access_token = null
          }
        }
      }
    }
    // Only a send or parse failure on the last pass gets here with errText set; a lasting "auth"
    // reply is returned as the server sent it.
    if (errText != "") {
      response = gson.fromJson("{}", GetBlitzMessageIdResponse::class.java)
      (response as BaseResponse).error = "system"
      response.error_text = errText
    }
    // Counters follow user_state for any auth type other than AUTH_NONE, falling back to 0 for
    // null values.
    if (response?.user_state != null) {
      if (AuthManager.authType != AuthManager.AUTH_NONE) {
        AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
        AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
      }
    }
    if (response?.user != null) {
      // For auth type 3 the server may issue a new minotec token, which replaces the access token.
      if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
        AuthManager.profile.minotec_token = response.user?.minotec_token
        AuthManager.profile.access_token = null
      }
    }
    // Returns the parsed reply or the stub; both are GetBlitzMessageIdResponse objects.
    return response as GetBlitzMessageIdResponse
  }

    // Requests the blitz board, retrying on failures and refreshing the token when the server rejects it
    suspend fun getBlitzTable(stage: Int) : GetBlitzBoardResponse{
        // Requests one board from blitz_get_board.php: a single ShowBoard made from stage and
        // three fixed values, sent as they stand, with the default 4 retries.
        val firstPost = Post(GetBlitzBoardRequest(
            listOf(GetBlitzBoardRequest.ShowBoard(stage, false, 0, 100))),
            getScriptUrl("blitz_get_board.php"))
        var post = firstPost
        var errorMsg = ""
        var respObj: BaseResponse? = null
        val gson = Gson()
        var retry = false
        var retryCount = 0
        // The do/while tests retry after each pass, so the first pass always runs; retry is set to
        // true only by the retry paths.
        do {
            errorMsg = ""
            if (retryCount != 0) {
                Log.d("NetworkManager", "retrying " + retryCount + " of " + firstPost.retries)
                delay(3 * 1000L)
            }
            // Cleared again at the top of the pass, before the send.
            retry = false
            var respData: Pair<String, Int>? = null
            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:" + data + ", script:" + post.script)
            FabricManager.log("[NetworkManager]req"+post.script)
            try {
                //emulate server delay test
                if (emulateServerDelay) {
                    delay(1000 * 1000L)
                    emulateServerDelay = false
                }
                respData = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                FabricManager.log("[NetworkManager]request failed:" + e)
                errorMsg = e.localizedMessage ?: "unknown error"
            }
            // parseError marks both a body that would not parse and a send that returned nothing,
            // so one branch below spends the retry for both.
            var parseError = false
            if (respData != null) {
                try {
                    //emulate token expire test
                    if (emulateTokenExpire) {
                        respData = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    respObj = gson.fromJson(respData.first, GetBlitzBoardResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: " + respData.first)
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errorMsg = "parse error"
                    Log.d("NetworkManager", "parse error")
                    parseError = true
                }
            } else {
                Log.d("NetworkManager", errorMsg)
                parseError = true
            }

            // With retries left either failure restarts the pass. With none left it falls through
            // to the auth check, where respObj may hold an earlier pass's reply; that check needs
            // retries above zero, so such a reply never causes a resend.
            if (parseError) {
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    retryCount++
                    retry = true
                    continue
                }
            }
            // Like the transport and parse paths, an "auth" retry needs post.retries > 0, so
            // repeated "auth" replies stop once the retry count reaches zero.
            if (respObj != null && respObj.error == "auth" && post.retries > 0) {
                errorMsg = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }
                // retryCount grows on every retry kind and numbers the log line.
                retryCount++
                retry = true
                // Called after the stored token is blanked, so the token copied into the request
                // is whatever the refresh leaves.
                AuthManager.refreshToken()
                post = post.copy(post.reqData, post.script, post.retries - 1)
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
            }
        } while (retry)

        // Any leftover error message replaces the response with an empty one carrying error
        // "system" and that message, so callers always get a non-null object.
        if (errorMsg != "") {
            respObj = gson.fromJson("{}", GetBlitzBoardResponse::class.java)
            (respObj as BaseResponse).error = "system"
            respObj.error_text = errorMsg
        }
        // Both conditions are joined here; a null bfbonus or bfa2 sets 0.
        if (respObj?.user_state != null && AuthManager.authType != AuthManager.AUTH_NONE) {
            AuthManager.profile.bonusPacks = respObj.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = respObj.user_state?.bfa2 ?: 0
        }
        // For auth type 3 the server may hand back a new minotec_token, which replaces the stored
        // one.
        if (respObj?.user != null) {
            // The when has only an AUTH_GOOGLE branch; every other auth type keeps the stored
            // tokens.
            when (AuthManager.authType) {
                AuthManager.AUTH_GOOGLE -> {
                    AuthManager.profile.minotec_token = respObj.user?.minotec_token
                    AuthManager.profile.access_token = null
                }
            }
        }
        // Returns the parsed reply or the stub; a lasting "auth" reply is returned unchanged once
        // retries reach zero.
        return respObj as GetBlitzBoardResponse
    }

    // Gallery request: retries failed sends, refreshes an expired token and builds the final response.


    suspend fun getGallery(): GalleryResponse {
        // Posts a GalleryRequest to cnp_list_and.php, the same script getPacks uses, but parses
        // the reply as GalleryResponse.
        val initialPost = Post(GalleryRequest(), getScriptUrl("cnp_list_and.php"))
        var post = initialPost
        val gson = Gson()
        // retries here counts passes, not the remaining budget, which post.retries holds; the log
        // prints both, for example "retrying 1 of 4".
        var retries = 0
        // set again whenever another round of the request is needed
        var repeat = true
        var errorMsg = ""
        var response: BaseResponse? = null
        while (repeat) {
            errorMsg = ""
            // retries > 0 is the same test as the != 0 check elsewhere, since the count only
            // grows.
            if (retries > 0) {
                Log.d(TAG, "retrying $retries of ${initialPost.retries}")
                delay(3000)
            }
            repeat = false
            val data = gson.toJson(post.reqData)
            Log.d(TAG, "[SERVER]raw req:$data, script:${post.script}")

            if (FabricManager.inited)
                FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")
            // resp_pair is the reply or null; the catch records the exception text before yielding
            // null.
            val resp_pair = try {
                if (emulateServerDelay) {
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
                    // A local copy of the pair, so the emulated body can replace it without
                    // touching resp_pair.
                    var resp = resp_pair
                    if (emulateTokenExpire) {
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
                    if (post.retries > 0) {
                        // Each retry lowers post.retries by one; at 0 a failure falls through and
                        // the loop ends.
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

            // An "auth" error loops again only while post.retries is above zero, like the transport
            // and parse paths, so repeated auth failures stop once it reaches zero.
            if (response?.error == "auth" && post.retries > 0) {
                errorMsg = "user token error"
                if (FabricManager.inited)
                    FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")

                //refresh token and update token
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK)
                    // The blanked token is replaced by whatever refreshToken leaves in the
                    // profile, which the lines below copy into the request.
                    AuthManager.profile.access_token = ""
                else if (AuthManager.authType == AuthManager.AUTH_GOOGLE)
                    AuthManager.profile.minotec_token = ""

                // retries and repeat are set before the refresh; the pass ends after the token
                // copy and the loop starts again.
                retries++
                repeat = true

                //refresh
                AuthManager.refreshToken()

                // The copy shares reqData with initialPost, so the token written next changes that
                // object.
                post = post.copy(retries = post.retries - 1)
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                    post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
            }
        }

        // The stub is cast to BaseResponse when assigned, so setErrorFields is the extension form,
        // and the final cast returns it as GalleryResponse.
        if (errorMsg != "") {
            response = gson.fromJson("{}",
                    GalleryResponse::class.java) as BaseResponse
            response.setErrorFields("system", errorMsg)
        }
        //correct bonus packs and ads
        if (response?.user_state != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        //update user token
        if (response?.user != null) {
            // Only auth type 3 adopts the returned minotec_token, and the access token is cleared
            // so just one token is held.
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as GalleryResponse.
        return response as GalleryResponse
    }


    /**
     * Posts the pre and post lists to cnp_cats_and2.php and returns the parsed GetNewCatsResponse.
     * The loop is a while (true): every retry ends in continue, and the only exit is the break
     * taken when the reply is not an "auth" error or no retries remain.
     */
    suspend fun getNewCats(
        pre: List<String>,
        post: List<String>
    ): GetNewCatsResponse {

        // jobTask starts as initialPost and is replaced by a copy with one fewer retry on each
        // retry; initialPost keeps the starting budget for the log.
        val initialPost = Post(GetNewCatsRequest(pre, post), getScriptUrl("cnp_cats_and2.php"))
        var jobTask = initialPost

        val gson = Gson()
        var resp: BaseResponse? = null
        // Holds the error of the current pass; cleared at the top of each pass, after the retry
        // pause.
        var overrideGenericError = ""

        var i = 0
        while (true) {
            if (i > 0) {
                Log.d("NetworkManager", "retrying $i of ${initialPost.retries}")
                delay(3000L)
            }
            overrideGenericError = ""

            // reqData and script are read from the current jobTask; reqData is the same object on
            // every pass, since each copy passes it on.
            val reqData = jobTask.reqData
            val script = jobTask.script
            val strPostdata = gson.toJson(reqData)

            // Logs the raw body and script to Logcat and the script through FabricManager.log;
            // declared inside the loop, it reads script from the current pass.
            fun prepRequest(rawReqData: String): Unit {
                Log.d("NetworkManager", "[SERVER]raw req:"+rawReqData+", script:"+script)
                FabricManager.log("[NetworkManager]req"+script)
            }

            //pre-request ops
            prepRequest(strPostdata)

            var postResult: Pair<String, Int>? = null
            try {
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }

                // A thrown exception leaves postResult null and records its text in
                // overrideGenericError.
                postResult = sendPost(strPostdata, script, false, null)
            } catch (e: Exception) {
                //all network errors would land here
                FabricManager.log("[NetworkManager]request failed:$e")
                overrideGenericError = e.localizedMessage ?: "unknown error"
            } //end try

            if (postResult != null) {
                // The one-time "auth" body replaces the reply when emulateTokenExpire is set; the
                // flag is cleared before parsing, so a parse failure does not bring it back.
                val emulatedResult = if (emulateTokenExpire) {
                    //reset emulator
                    emulateTokenExpire = false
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

                    // With retries left the pass restarts with a copy holding the same reqData and
                    // script and one fewer retry.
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

            // Taken only with retries left; the "user token error" text set here is cleared at the
            // top of the next pass.
            if (resp?.error == "auth" && jobTask.retries > 0) {
                //user token expired
                overrideGenericError = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")

                //need to refresh token
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        AuthManager.profile.access_token = ""
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }

                // Runs after the stored token is blanked; the token it leaves in the profile is
                // what the resend carries.
                AuthManager.refreshToken()
                // The auth round spends one retry and, like the other paths, runs only while budget remains.
                jobTask = jobTask.copy(
                    reqData = reqData,
                    script = script,
                    retries = jobTask.retries -1
                ) //form request anew with renewed token
                //substituting profile info into post data
                jobTask.reqData.user?.apply {
                    // apply runs on the shared reqData.user only when it is not null; the profile
                    // token of the current auth type is written and the other one nulled.
                    if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                        this.access_token = AuthManager.profile.access_token
                        this.minotec_token = null
                    } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                        this.minotec_token = AuthManager.profile.minotec_token
                        this.access_token = null
                    }
                }
                //go to next round
                i++
                continue
            } else {
                // Ends the loop after a non-"auth" reply or once no retries remain, including
                // after a final send or parse failure.
                break
            }
        } //while()

        // A leftover text means the last pass failed to send or parse; the stub then replaces any
        // earlier reply.
        if (overrideGenericError != "") {
            resp = gson.fromJson("{}", GetNewCatsResponse::class.java)
            (resp as BaseResponse).error = "system"
            resp.error_text = overrideGenericError
        }

        //save user state from the response
        if (resp?.user_state != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = resp?.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = resp?.user_state?.bfa2 ?: 0
            }
        }
        //update our token
        if (resp?.user != null) {
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = resp?.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as GetNewCatsResponse.
        return resp as GetNewCatsResponse
    }

    /**
     * Sends a purchase token to check_purchase_tokens.php and returns
     * GetNoAuthSubscriptionResponse. It compares authType with the literals 1, 2 and 3 where most
     * other methods use the named AuthManager constants.
     */
    suspend fun getNoAuthSubscription(token: String): GetNoAuthSubscriptionResponse {
        val initialPost = Post(GetNoAuthSubscriptionRequest(token), getScriptUrl("check_purchase_tokens.php"))
        var post = initialPost
        val gson = Gson()
        // retry has no starting value; the do block assigns false first, before the loop condition
        // reads it.
        var retry: Boolean

        var error = ""
        var response: BaseResponse? = null
        var retryCount = 0
        do {
            retry = false
            error = ""
            if (retryCount != 0) {
                Log.d("NetworkManager", "retrying " + retryCount + " of " + initialPost.retries)
                delay(3000)
            }

            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$data, script:${post.script}")
            if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]req${post.script}")

            // answer is assigned on the success path and in the catch, so it is set before it is
            // read.
            var answer: Pair<String, Int>?
            try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }

                answer = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]request failed:${e}")
                answer = null
                error = e.localizedMessage ?: "unknown error"
            }

            if (answer != null) {
                try {
                    if (emulateTokenExpire) {
                        answer = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson(answer.first, GetNoAuthSubscriptionResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: " + answer.first)
                    if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    //couldn't parse, retry
                    error = "parse error"
                    Log.d("NetworkManager", error)
                    // retry and the counter are set before the copy; the order makes no
                    // difference, since continue jumps to the while (retry) check.
                    if (post.retries > 0) {
                        retry = true
                        retryCount++
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", error)
                if (post.retries > 0) {
                    retry = true
                    retryCount++
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    continue
                }
            }

            // An "auth" error is handled by the loop itself rather than returned: the cleared
            // token is refreshed and the request resent while retries remain. Each pass lowers
            // retries, so repeated auth errors stop once it reaches zero.
            if (response != null && response.error == "auth" && post.retries > 0) {
                error = "user token error"
                if (FabricManager.inited) FirebaseCrashlytics.getInstance().log("[NetworkManager]refreshing token")
                // The literal 2 blanks access_token and 3 blanks minotec_token; any other value
                // blanks nothing.
                if (AuthManager.authType == 2) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == 3) {
                    AuthManager.profile.minotec_token = ""
                }

                retryCount++
                retry = true
                AuthManager.refreshToken()
                post = post.copy(post.reqData, post.script, post.retries - 1)
                when (AuthManager.authType) {
                    2 -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    3 -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                    else -> { }
                }

                // continue jumps to the while check, which finds retry true and starts the next
                // pass.
                continue
            }
        } while (retry)

        // a failed request still yields a response object carrying the error
        if (error != "") {
            // The stub is built as a separate object and then replaces response, so an earlier
            // reply is discarded.
            val failed = gson.fromJson("{}", GetNoAuthSubscriptionResponse::class.java) as BaseResponse
            failed.error = "system"
            failed.error_text = error
            response = failed
        }

        // authType != 1 decides whether the counters are taken from user_state; null values give
        // 0.
        if (response != null && response.user_state != null) {
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        if (response != null && response.user != null) {
            // For auth type 3 the server may issue a new minotec_token, which replaces the access
            // token in the profile.
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as GetNoAuthSubscriptionResponse.
        return response as GetNoAuthSubscriptionResponse
    }

    //test switches

    //gets notifications list
    suspend fun getNotificationList(): GetNotificationListResponse {
        // The request carries only the coerced locale from AppData.instance, posted to
        // ntfcen_get.php with the default 4 retries.
        val appData = AppData.instance
        var reqData = GetNotificationListRequest(
            appData.localeCoerced
        )

        var post = Post(reqData,getScriptUrl("ntfcen_get.php"))
        val initialPost = post
        var gson = Gson()
        var errString = ""
        var resp:GetNotificationListResponse? = null
        // doAnotherCycle drives both the do/while condition and the retry pause: it becomes true
        // only on a retry path, and the top of the next pass sets it back to false after logging.
        var doAnotherCycle = false
        var iteration = 0

        do {
            errString = ""
            //wait before a retry
            if (doAnotherCycle) {
                Log.d("NetworkManager", "retrying $iteration of ${initialPost.retries}")
                doAnotherCycle = false
                delay(3000L)
            }

            val rawReq = gson.toJson(post.reqData)
            // Only the script is logged; the request body is not.
            Log.d("NetworkManager","[SERVER]req script:${post.script}")
            logCrashlytics("[NetworkManager]req${post.script}")

            // The local variable shares the method's name; the call assigned to it below is the
            // sendPost request function.
            var sendPost: Pair<String, Int>? = null
            try {
                //test block: emulates a very slow server
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }

                sendPost = sendPost(rawReq, post.script, false, null)

            } catch (exc: Exception) {
                logCrashlytics("[NetworkManager]request failed:$exc")
                errString = exc.localizedMessage ?: "unknown error"
            }

            // respIsOk is true only after a reply parses. A failed send leaves it false with the
            // exception text, and a parse failure sets it false with "parse error", so one branch
            // below retries both.
            var respIsOk = false
            if (sendPost != null) {
                //emulates an expired token
                if (emulateTokenExpire) {
                    sendPost = Pair("{\"error\":\"auth\"}", 200)
                    emulateTokenExpire = false
                }

                try {
                    resp = gson.fromJson(
                        sendPost.first,
                        GetNotificationListResponse::class.java
                    )
                    respIsOk = true
                    Log.d("NetworkManager","[SERVER]resp received")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (exc: Exception) {
                    respIsOk = false
                    errString = "parse error"
                }
            }

            // With retries left either failure restarts the pass; with none it falls through to
            // the auth check and then to break.
            if (!respIsOk) {
                Log.d("NetworkManager",errString)
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    doAnotherCycle = true
                    iteration++
                    continue
                }
            }

            //in case if bad token detected, refresh it and then repeat the request
            if (resp != null && resp.error == "auth" && post.retries > 0) {
                logCrashlytics("[NetworkManager]refreshing token")
                // AUTH_GOOGLE is matched first here; the order does not change the result, since
                // each auth type matches at most one branch.
                when (AuthManager.authType) {
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                }

                doAnotherCycle = true
                iteration++
                errString = "user token error"

                AuthManager.refreshToken()
                post = post.copy(retries = post.retries - 1)
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
                continue
            }

            // Ends the do/while directly after a reply that is not "auth", or once no retries
            // remain.
            break

        } while (doAnotherCycle)

        //a stub if failed resp
        if (errString != "") {
            // setErrorFields writes error "system" and the last failure text into the "{}" stub.
            resp = gson.fromJson("{}",GetNotificationListResponse::class.java)
            setErrorFields(resp as BaseResponse, "system", errString)
        }

        // update bonus counters from the user state
        if(resp?.user_state != null && AuthManager.authType != AuthManager.AUTH_NONE){
            AuthManager.profile.bonusPacks = resp.user_state?.bfbonus ?: 0
            AuthManager.profile.unawardedAds = resp.user_state?.bfa2 ?: 0
        }

        //update token
        if(resp?.user != null && AuthManager.authType == AuthManager.AUTH_GOOGLE) {
            // Both checks are one condition: the token is taken only for AUTH_GOOGLE and only when
            // the reply has a user.
            AuthManager.profile.minotec_token = resp.user?.minotec_token
            AuthManager.profile.access_token = null
        }

        // Returns the parsed reply or the stub as GetNotificationListResponse.
        return resp as GetNotificationListResponse
    }

    /**
     * Sends packNumber and the event flag to shop_do.php, the script buyRevokedPack and removePack
     * also post to, and parses the reply as GetPackResponse.
     */
    suspend fun getPack(packNumber: String, event: Boolean): GetPackResponse {
        val firstPost = Post(GetPackRequest(packNumber, event), getScriptUrl("shop_do.php"))
        var post = firstPost
        val gson = Gson()
        var jsonErr = ""
        var tries = 0
        var repeat = true

        // Declared with the response type, so no cast is needed when a parsed reply is kept.
        var response: GetPackResponse? = null
        while (repeat) {
            jsonErr = ""
            if (tries != 0) {
                Log.d("NetworkManager", "retrying $tries of ${firstPost.retries}")
                delay(3000)
            }
            val req = gson.toJson(post.reqData)
            Log.d("NetworkManager","[SERVER]raw req:$req, script:${post.script}")
            FabricManager.log("[NetworkManager]req${post.script}")
            // only a retry or a token refresh runs the loop again
            repeat = false
            // _respJson is the reply pair or null; the catch records the exception text before
            // yielding null.
            val _respJson = try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }
                sendPost(req, post.script, false, null)
            } catch (e: Exception){
                FabricManager.log("[NetworkManager]request failed:${e}")
                jsonErr = e.localizedMessage ?: "unknown error"
                null
            }

            // A null reply retries while budget remains; otherwise the else branch parses the
            // body.
            if(_respJson == null){
                Log.d("NetworkManager",jsonErr)
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    tries++
                    repeat = true
                    continue
                }
            } else try {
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

            if (response != null && response.error == "auth" && post.retries > 0) {
                jsonErr = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                when(AuthManager.authType){
                    // AUTH_NONE blanks nothing, yet the request is still refreshed and resent.
                    AuthManager.AUTH_NONE -> Unit
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }

                tries++
                repeat = true
                AuthManager.refreshToken()
                post = post.copy(retries = post.retries - 1)
                // resend with the refreshed token
                when(AuthManager.authType){
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
            }
        }

        // Only a send or parse failure on the last pass leaves jsonErr set; the stub then replaces
        // the reply.
        if (jsonErr != ""){
            response = gson.fromJson("{}",GetPackResponse::class.java)
            setErrorFields(response as BaseResponse, "system", jsonErr)
        }

        if (response?.user_state != null) {
            if(AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }

        if (response?.user != null) {
            // For auth type 3, the reply's minotec token replaces the stored one and the access
            // token is dropped.
            if(AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        return response as GetPackResponse
    }

    // Builds the request URL for a pack's info and fetches its raw bytes. Uses these members declared elsewhere in the class:
    //   fun sendGet(s: String, list: List<*>? = ..., z: Boolean = ...): GetResponse
    //   fun getScriptUrl(s: String): String

    fun getPackJSON(packId: String): ByteArray? {
        // Builds a GET URL by appending id and locale query parameters to fb_pack_info.php, with
        // packId added as given. Worked example: id p1 gives the query ?id=p1&locale=all.
        var url = getScriptUrl("fb_pack_info.php") + "?id=" + packId + "&locale=all"
        // Tagged packs also request an image count
        if (packId.indexOf("tagged") != -1) {
            // An id containing "tagged" anywhere gets img_count=10 before locale, for example
            // tagged_x gives ?id=tagged_x&img_count=10&locale=all.
            url = getScriptUrl("fb_pack_info.php") + "?id=" + packId + "&img_count=10&locale=all"
        }
        // There is no retry loop: a failed download returns null, and the status from sendGet is
        // dropped.
        return sendGet(url).data
    }

    /**
     * Log tag used by getPacks; the text matches TAG.
     */
    private val LOGTAG = "NetworkManager"
    /**
     * getGallery writes the same script name inline.
     */
    private val REQUEST_ACTION_GET_PACKS = "cnp_list_and.php"
    /**
     * 3000 ms, the same pause the other methods write as a literal.
     */
    private val DEFAULT_RETRY_DELAY = 3000L

    /**
     * Sends lb, ub, skid, mids and the coerced locale to cnp_list_and.php and parses the reply as
     * GetPacksResponse. The first Post stays in post and the working copy is curPost, so the log
     * prints post.retries as the total, for example "retrying 3 of 4".
     */
    suspend fun getPacks(lb: String, ub: Int, skid: Int, mids: String?): GetPacksResponse {
        val params = GetPacksRequest(lb, ub, skid, mids, AppData.instance.localeCoerced)
        val post = Post(params, getScriptUrl(REQUEST_ACTION_GET_PACKS))
        // The request actually sent; its retry budget shrinks with each retry
        var curPost = post

        // errorLog holds the error of the current pass and is cleared at its top.
        var errorLog = ""
        var respData: BaseResponse? = null
        var retries = 0
        var retry = true

        val gson = Gson()
        while (retry) {
            errorLog = ""
            if (retries != 0) {
                Log.d(LOGTAG, "retrying $retries of ${post.retries}")
                delay(DEFAULT_RETRY_DELAY)
            }
            retry = false

            var resp: Pair<String, Int>? = null
            val json = gson.toJson(curPost.reqData)
            Log.d(LOGTAG, "[SERVER]raw req:$json, script:${curPost.script}")
            FabricManager.log("[NetworkManager]req${curPost.script}")
            try {
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }
                resp = sendPost(json, curPost.script, false, null)
            } catch (e: Exception) {
                FabricManager.log("[NetworkManager]request failed:$e")
                errorLog = e.localizedMessage ?: "unknown error"
            }
            // A null reply means the send threw; with retries left the pass restarts.
            if (resp == null) {
                Log.d(LOGTAG, errorLog)
                if (curPost.retries > 0) {
                    curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                    ++retries
                    retry = true
                    continue
                }
            } else {
                try {
                    if (emulateTokenExpire) {
                        resp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    respData = gson.fromJson(resp.first, GetPacksResponse::class.java)
                    Log.d(LOGTAG, "[SERVER]raw resp: ${resp.first}")
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errorLog = "parse error"
                    Log.d(LOGTAG, errorLog)
                    if (curPost.retries > 0) {
                        curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                        ++retries
                        retry = true
                        continue
                    }
                }
            }
            // The auth branch runs only with retries left, so a server that keeps answering "auth"
            // ends the loop when curPost.retries reaches 0.
            if (respData != null && respData.error == "auth" && curPost.retries > 0) {
                FabricManager.log("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }
                ++retries
                errorLog = "user token error"
                retry = true
                AuthManager.refreshToken()
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                // Put the refreshed token into the request before it is sent again
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        curPost.reqData.user?.access_token = AuthManager.profile.access_token
                        curPost.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        curPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        curPost.reqData.user?.access_token = null
                    }
                }
            }
        }

        // A leftover text means the last pass failed to send or parse; the stub then replaces any
        // earlier reply.
        if (errorLog != "") {
            respData = gson.fromJson("{}", GetPacksResponse::class.java)
            setErrorFields(respData as BaseResponse, "system", errorLog)
        }
        if (respData?.user_state != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = respData.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = respData.user_state?.bfa2 ?: 0
            }
        }
        if (respData?.user != null) {
            // For authType 3 the server may return a new minotec_token, which replaces the stored
            // one and clears access_token.
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = respData.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as GetPacksResponse.
        return respData as GetPacksResponse
    }

    /**
     * Writes an error code and a message into any BaseResponse. The "system" stubs use this
     * helper, its extension wrapper below, or direct assignments of the same two fields.
     */
    private fun setErrorFields(resp: BaseResponse, type: String, message: String) {
        resp.apply {
            error = type
            error_text = message
        }
    }

    @JvmName("setResponseErrorFields")
    private fun BaseResponse.setErrorFields(error: String, errorMessage: String) =
        setErrorFields(this, error, errorMessage)

    /**
     * Sends the used bonus pack ids, the cheat flag and prod_group to cnp_recs.php and returns
     * GetRecommsResponse. Logging goes through logRawRequest and logCrashlytics, and the profile
     * update after the loop is the local updateProfileInfo.
     */
    suspend fun getRecomms(
        bonus_used_pids: List<String>,
        cheat: Boolean,
        prod_group: Int
    ): GetRecommsResponse {
        // prepare post
        val post = Post(GetRecommsRequest(bonus_used_pids, cheat, prod_group),
            getScriptUrl("cnp_recs.php"))
        var currentPost = post
        // req is the Gson instance here, not a request; it serializes bodies and parses replies.
        val req = Gson()
        var resp: BaseResponse? = null
        var lastMsg = ""
        var attempt = 0
        var retry = true
        // Runs after the loop, so only the final response updates the profile; bonus fields are
        // skipped for auth type 1, and a returned minotec_token replaces the access token only for
        // auth type 3.
        fun updateProfileInfo() {
            // updateProfileInfo reads resp when it is called, not when it is declared, so it sees
            // the final reply or stub; the apply blocks skip a null resp, user_state or user.
            resp?.apply {
                user_state?.apply {
                    if (AuthManager.authType != AuthManager.AUTH_NONE) {
                        // bfbonus and bfa2 are assigned without a fallback to 0.
                        AuthManager.profile.bonusPacks = bfbonus
                        AuthManager.profile.unawardedAds = bfa2
                    }
                }
                user?.apply {
                    if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                        AuthManager.profile.minotec_token = minotec_token
                        AuthManager.profile.access_token = null
                    }
                }
            }
        }
        while (retry) {
            lastMsg = ""
            if (attempt != 0) {
                // post.retries is the starting budget and never changes, so the log shows the
                // total.
                Log.d("NetworkManager", "retrying $attempt of ${post.retries}")
                delay(3000)
            }
            // do the work
            //  prepare request
            val reqBody = req.toJson(currentPost.reqData)

            // The raw body and script go to Logcat through the helper.
            logRawRequest(reqBody, currentPost.script)

            logCrashlytics("[NetworkManager]req" + currentPost.script)
            retry = false
            var pair: Pair<String, Int>?
            try {
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }

                pair = sendPost(reqBody, currentPost.script, false, null) as Pair<String, Int>?
            } catch (e: Exception) {
                logCrashlytics("[NetworkManager]request failed:$e")
                lastMsg = e.localizedMessage ?: "unknown error"
                pair = null
            }

            // examine result
            if (pair != null) {
                try {
                    if (emulateTokenExpire) {
                        pair = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    resp = req.fromJson(pair.first, GetRecommsResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${pair.first}")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    lastMsg = "parse error"
                    Log.d("NetworkManager", "parse error")
                    // retry logic
                    if (currentPost.retries > 0) {
                        currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)
                        attempt++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", lastMsg)
                // retry logic
                if (currentPost.retries > 0) {
                    currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)
                    attempt++
                    retry = true
                    continue
                }
            }

            // An "auth" error clears the stored token for the current auth type, refreshes it and
            // sends the request again; this path also consumes one retry and, like the transport
            // and parse paths, runs only while retries are above zero.
            if (resp?.error == "auth" && currentPost.retries > 0) {
                // Cleared at the top of the next pass, which this branch always starts.
                lastMsg = "user token error"
                logCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> { AuthManager.profile.access_token = "" }
                    AuthManager.AUTH_GOOGLE -> { AuthManager.profile.minotec_token = "" }
                }
                attempt++
                AuthManager.refreshToken()
                retry = true
                // the repeated request carries the refreshed token
                currentPost = currentPost.copy(currentPost.reqData, currentPost.script, currentPost.retries - 1)

                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        currentPost.reqData.user?.access_token = AuthManager.profile.access_token
                        currentPost.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        currentPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        currentPost.reqData.user?.access_token = null
                    }
                }
            }
        }
        // Only a send or parse failure on the last pass leaves lastMsg set; the stub then replaces
        // the reply.
        if (lastMsg != "") {
            resp = req.fromJson("{}", GetRecommsResponse::class.java)
            setErrorFields(resp as BaseResponse, "system", lastMsg)
        }
        // Runs after the stub step, so the profile is updated from whichever object is returned.
        updateProfileInfo()
        return resp as GetRecommsResponse
    }

    /**
     * Logs a raw request body and its script; only getRecomms calls it.
     */
    private fun logRawRequest(reqBody: String, script: String) {
        Log.d("NetworkManager", "[SERVER]raw req:$reqBody, script:$script")
    }

    /**
     * Sends a Crashlytics breadcrumb only when FabricManager.inited is true; getNotificationList,
     * getRecomms and sendFeedback use it.
     */
    private fun logCrashlytics(text: String) {
        if (FabricManager.inited)
            FirebaseCrashlytics.getInstance().log(text)
    }

    /** Host of the content (pack JSON, icons, images); GalleryCatalog adds "/contentnp". */
    var storageUrl = "https://cdn.example"

    /**
     * Every script URL is a fixed base followed by serverside/ and the script name, so
     * getScriptUrl("blitz_start.php") ends in serverside/blitz_start.php.
     */
    fun getScriptUrl(scriptName: String): String {
        return "https://api.example/" + "serverside/" + scriptName
    }

    /**
     * With the system property "puzzleplus.server" set (to a server on this machine, say), every
     * request goes to that host with the path and query the URL names; without it URLs stay as
     * written, and a null URL stays null.
     */
    @JvmStatic
    fun routeUrl(url: String?): String? {
        // System.getProperty returns null when the property is unset, and the elvis then returns
        // the URL unchanged.
        val server = System.getProperty("puzzleplus.server") ?: return url
        // URL(url).file is the path plus query, so a URL ending in /serverside/x.php?id=1 becomes
        // the property value followed directly by /serverside/x.php?id=1. The scheme and host of
        // url are dropped, and a malformed url throws.
        return if (url == null) null else server + URL(url).file
    }

    suspend fun getUserPackJSON(pack: String): GetPackJsonResponse {

        // Posts a GetPackJsonRequest for pack to fb_pack_info.php, the script getPackJSON reads by
        // GET, and parses the reply as GetPackJsonResponse with the default 4 retries.
        val firstPost = Post(

            GetPackJsonRequest(pack),
            getScriptUrl("fb_pack_info.php")
        )

        var post = firstPost

        val gson = Gson()

        // Counts passes for the retry pause and log; the remaining budget is post.retries.
        var retryCount = 0;

        var response: GetPackJsonResponse? = null;

        var errorText = ""

        // set again whenever the request has to be sent once more
        var repeat = true

        while (repeat) {

            errorText = ""

            if(retryCount > 0) {
                Log.d("NetworkManager", "retrying $retryCount of ${firstPost.retries}")
                delay(3 * 1000)
            }

            // Serialized from the shared reqData on each pass, so a refreshed token is part of the
            // next body.
            var rawReq: String = gson.toJson(post.reqData)

            Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${post.script}")

            logToCrashlytics("[NetworkManager]req${post.script}")

            repeat = false

            var result: Pair<String, Int>? = null

            try {

                if(emulateServerDelay) {
                    delay(1000 * 1000)
                    emulateServerDelay = false
                }

                result = sendPost(rawReq, post.script, false, null)

            } catch (ex: Exception) {

                //ошибку на фабрик бы
                logToCrashlytics("[NetworkManager]request failed:$ex")

                // The exception text is kept; a null result then takes the retry branch below.
                errorText = ex.localizedMessage ?: "unknown error"
            }

            if (result != null) {
                try {
                    if(emulateTokenExpire) {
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

            // An "auth" error loops again only while retries are left, and spends a retry on the
            // copy below; a server that keeps answering "auth" ends this loop once they run out.
            if(response != null && response.error == "auth" && post.retries > 0) {
                // Cleared at the top of the next pass, which repeat always starts.
                errorText = "user token error"
                logToCrashlytics("[NetworkManager]refreshing token")
                //если ошибка такая то рефрешим токен
                when(AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        AuthManager.profile.access_token = ""
                    }

                    AuthManager.AUTH_GOOGLE -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }

                retryCount++;
                repeat = true

                AuthManager.refreshToken();

                // The copy spends one retry and shares reqData, so the token lines below change
                // the same request object.
                post = post.copy(post.reqData, post.script, post.retries - 1);

                when(AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }

                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
            }

        }


        // Only a send or parse failure on the last pass leaves errorText set; the stub then
        // replaces the reply.
        if(errorText != "") {
            response = gson.fromJson("{}", GetPackJsonResponse::class.java)
            (response as BaseResponse).setErrorFields("system", errorText)
        }

        if(response?.user_state != null) {
            if(AuthManager.authType != AuthManager.AUTH_NONE) {
                // The !! asserts that response is non-null, which the enclosing check has already
                // made true.
                AuthManager.profile.bonusPacks = response!!.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response!!.user_state?.bfa2 ?: 0
            }
        }

        if(response?.user != null) {
            if(AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = response!!.user?.minotec_token
                AuthManager.profile.access_token = null//всегда очищаем фб токен
            }
        }

        // Returns the parsed reply or the stub as GetPackJsonResponse.
        return response as GetPackJsonResponse;
    }
    
    /**
     * Same check and call as logCrashlytics; getUserPackJSON, searchPacks and setIDFA use it.
     */
    private fun logToCrashlytics(log: String) {
        if(FabricManager.inited) FirebaseCrashlytics.getInstance().log(log)
    }


    /** Shop part **/

    suspend fun removePack(pack_id: String): RemovePackResponse
    {
        // One Gson instance both serializes the request and parses the replies of every pass.
        val gson = Gson()
        // req is the request object; inside the loop a second req holding its JSON shadows it.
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
            reason = ""
            if (retried != 0)
            {
                Log.d(TAG, "retrying $retried of ${firstPost.retries}")
                delay(3000)
            }
            // This req shadows the RemovePackRequest above for the rest of the pass; Gson
            // serializes the shared post.reqData each time.
            val req = gson.toJson(post.reqData)
            Log.d(TAG, "[SERVER]raw req:$req, script:${post.script}")
            FabricManager.log("[NetworkManager]req${post.script}")
            repeat = false

            // res_pair is assigned on both the success path and the catch path, so it is set
            // before it is read.
            var res_pair: Pair<String, Int>?
            try
            {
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
                FabricManager.log("[NetworkManager]request failed:$e")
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
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    reason = "parse error"
                    Log.d(TAG, "parse error")
                    if (post.retries > 0) {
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
            if (response?.error == "auth" && post.retries > 0) {
                // Cleared at the top of the next pass, which the continue below starts.
                reason = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                // reset token
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                    AuthManager.profile.minotec_token = ""
                }
                // An auth error retries only while post.retries > 0, like the parse and transport
                // branches.
                retried += 1
                // Runs after the stored token is blanked; the token it leaves is copied into the
                // request.
                AuthManager.refreshToken()
                // resend the request with the refreshed token
                post = post.copy(post.reqData, post.script, post.retries - 1)
                if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                    post.reqData.user?.access_token = AuthManager.profile.access_token
                    post.reqData.user?.minotec_token = null
                } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                    post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                    post.reqData.user?.access_token = null
                }
                // After an auth resend the loop goes on; every other outcome, including exhausted
                // retries, reaches break.
                repeat = true
                continue
            }
            break
        }
        // Only a send or parse failure on the last pass leaves reason set; the stub then replaces
        // the reply.
        if (reason != "") {
            response = gson.fromJson("{}", RemovePackResponse::class.java)
            (response as BaseResponse).setErrorFields("system", reason)
        }
        if (response?.user_state != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = response.user_state?.bfbonus ?: 0
                AuthManager.profile.unawardedAds = response.user_state?.bfa2 ?: 0
            }
        }
        if (response?.user != null) {
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = response.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        return response as RemovePackResponse
    }

    // Builds the search request, sends it with retries, parses the reply and
    // refreshes the user token when the server reports an auth error.
    suspend fun searchPacks(
        padsSelected: List<GetTagsResponse.TagData>?,
        languageSelected: String?,
        elapsed: Int,
        size: Int,
        search: String?
    ): SearchPacksResponse {
        // The coerced locale from AppData.instance is sent with the search.
        val locale = AppData.instance.localeCoerced
        // The request holds the selected tag data, language, elapsed, size, locale and search text
        // in that order.
        val reqData = SearchPacksRequest(
            padsSelected,
            languageSelected,
            elapsed,
            size,
            locale,
            search
        )
        val firstPost = Post(reqData, getScriptUrl("cnp_search.php"))
        var post = firstPost
        // canRetry is cleared at the top of each pass and set only by a retry path or the auth
        // branch.
        var canRetry: Boolean = false
        val gson = Gson()
        var networkErrMsg = ""
        var response: SearchPacksResponse? = null
        var retryCount = 0
        // raw lives outside the loop but is assigned on every pass, by the send or by the catch,
        // so each pass works with its own result.
        var raw: Pair<String, Int>? = null
        do {
            canRetry = false
            networkErrMsg = ""
            if (retryCount != 0) {
                Log.d(TAG, "retrying $retryCount of ${firstPost.retries}")
                delay(3000)
            }
            val json: String = gson.toJson(post.reqData)
            // Only the script is logged, not the request body.
            Log.d(TAG, "[SERVER]raw req, script:${post.script}")
            logToCrashlytics("[NetworkManager]req${post.script}")
            try {
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }
                raw = sendPost(json, post.script, false, null)
            } catch (error: Exception) {
                raw = null
                logToCrashlytics("[NetworkManager]request failed:$error")
                networkErrMsg = error.localizedMessage ?: "unknown error"
            }
            if (raw != null) {
                try {
                    if (emulateTokenExpire) {
                        raw = Pair(
                            "{\"error\":\"auth\"}",
                            200
                        )
                        emulateTokenExpire = false
                    }
                    response = gson.fromJson(raw.first, SearchPacksResponse::class.java)
                    Log.d(TAG, "[SERVER]raw resp received")
                    logToCrashlytics("[NetworkManager]resp ok")
                } catch (error: Exception) {
                    networkErrMsg = "parse error"
                    Log.d(TAG, "parse error")
                    if (post.retries > 0) {
                        // A new Post built from the same fields does what copy does in the other
                        // methods: same reqData and script, one fewer retry.
                        post =
                            Post(post.reqData, post.script, post.retries - 1)
                        retryCount++
                        canRetry = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, networkErrMsg)
                if (post.retries > 0) {
                    post =
                        Post(post.reqData, post.script, post.retries - 1)
                    retryCount++
                    canRetry = true
                    continue
                }
            }
            if (response != null) {
                // Only an "auth" error with retries left resends; any other reply ends the
                // do/while.
                if (response.error == "auth" && post.retries > 0) {
                    logToCrashlytics("[NetworkManager]refreshing token")
                    // clear current token pref
                    if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) AuthManager.profile.access_token =
                        "" else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) AuthManager.profile.minotec_token =
                        ""
                    retryCount++
                    // do re-auth
                    AuthManager.refreshToken()
                    canRetry = true
                    networkErrMsg = "user token error"
                    post =
                        Post(post.reqData, post.script, post.retries - 1)
                    // refresh req data
                    val data = post.reqData
                    if (AuthManager.authType == AuthManager.AUTH_FACEBOOK) {
                        data.user?.access_token = AuthManager.profile.access_token
                        data.user?.minotec_token = null
                    } else if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                        data.user?.minotec_token = AuthManager.profile.minotec_token
                        data.user?.access_token = null
                    }
                }
            }
        } while (canRetry)
        // Only a send or parse failure on the last pass leaves the text set; the stub then
        // replaces the reply.
        if (!networkErrMsg.isEmpty()) {
            response = gson.fromJson(
                "{}",
                SearchPacksResponse::class.java
            )
            (response as BaseResponse).error = "system"
            response.error_text = networkErrMsg
        }
        // bfbonus and bfa2 are assigned without a fallback to 0.
        val userState = response?.user_state
        if (userState != null) {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = userState.bfbonus
                AuthManager.profile.unawardedAds = userState.bfa2
            }
        }
        val user = response?.user
        if (user != null) {
            // For auth type 3, the server may return a new minotec token, which replaces the stored
            // one and drops the access token.
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = user.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        // The !! asserts that response was set, either by parsing or by the stub above.
        return response!!
    }

    /**
     * Used only for the emulated delay in sendFeedback: 10000 times 100 gives 1,000,000 ms, the
     * same wait the other methods write out.
     */
    private val NETWORK_TIMEOUT = 10000

    /**
     * sendFeedback's pause between passes, 3000 ms.
     */
    private val NETWORK_DELAY = 3000

    /**
     * Sends feedback as query parameters on feedback.php, with a FeedbackRequest built with null
     * as the body. The query carries subject, email, message, user id and name, app version, idfa,
     * an optional payload and the tablet flag, and each send adds an Accept-Language header with
     * the coerced locale. The usual retry and token refresh loop follows, a while (true) with one
     * break.
     */
    suspend fun sendFeedback(email: String, message: String, payload: String?): FeedbackResponse {
        val gson = Gson()
        // The body object is built once; the resend path writes refreshed tokens into its user if
        // it has one.
        var reqData = FeedbackRequest(null)

        var appScriptUrl = getScriptUrl("feedback.php")

        // subject, fbName and appVersion are URL-encoded before they are added; the other values
        // are appended as they are.
        val subject = URLEncoder.encode("Puzzle+ Android ${"f".uppercase()}ull")
        val fbName = URLEncoder.encode(AuthManager.profile.name, "UTF-8")
        // appVersion is major.minor.revision from AppData.instance.version; with no version each
        // part becomes the text null, giving null.null.null.
        val appVersion = URLEncoder.encode("${AppData.instance.version?.major}.${AppData.instance.version?.minor}.${AppData.instance.version?.revision}")
        appScriptUrl = "$appScriptUrl?subject=$subject&email=$email&message=$message"
        // AUTH_GOOGLE adds gpid and AUTH_FACEBOOK adds fbid, both from getUserIdWithPrefix, and
        // AUTH_NONE adds only fbname; any other value throws NoWhenBranchMatchedException before
        // anything is sent.
        appScriptUrl += when (AuthManager.authType) {
            AuthManager.AUTH_GOOGLE -> "&gpid=${AuthManager.getUserIdWithPrefix()}&fbname=$fbName"
            AuthManager.AUTH_FACEBOOK -> "&fbid=${AuthManager.getUserIdWithPrefix()}&fbname=$fbName"
            AuthManager.AUTH_NONE -> "&fbname=$fbName"
            else -> throw NoWhenBranchMatchedException()
        }
        // aname is sent empty, and payload is added only when not null, so payload x adds
        // &payload=x.
        appScriptUrl += "&aname=&version=$appVersion&idfa=${AppData.instance.idfa}" +
                if (payload != null) "&payload=$payload" else ""
        appScriptUrl += "&is_tablet=${AppData.instance.isTablet}"
        // The full feedback URL is printed to standard output.
        println("feedback:$appScriptUrl")

        var resp: FeedbackResponse? = null
        var networkError = ""
        // The finished URL becomes the Post's script, so every retry resends the same query
        // string.
        val post = Post(reqData, appScriptUrl)
        // The same header list is passed to sendPost on every pass.
        val headers = listOf(Pair("Accept-Language", AppData.instance.localeCoerced))
        var curPost = post
        var i = 0
        // Leaves only through the break below; every retry path ends in continue.
        while (true) {
            if (i > 0) {
                Log.d(TAG, "retrying $i of " + post.retries)
                delay(NETWORK_DELAY.toLong())
            }
            var rawData: Pair<String, Int>? = null
            val rawReq = gson.toJson(curPost.reqData)
            Log.d(TAG, "[SERVER]raw req:$rawReq, script:${curPost.script}")
            logCrashlytics("[NetworkManager]req${curPost.script}")
            try {
                if (emulateServerDelay) {
                    // With emulateServerDelay set the pass waits NETWORK_TIMEOUT times 100 ms,
                    // that is 1,000,000 ms.
                    delay(NETWORK_TIMEOUT * 100L)
                    emulateServerDelay = false
                }
                rawData = sendPost(rawReq, curPost.script, false, headers)
            } catch (e: Exception) {
                logCrashlytics("[NetworkManager]request failed:$e")
                networkError = e.localizedMessage ?: "unknown error"
            }
            if (rawData != null) {
                try {
                    // on auth token expired emulate response
                    if (emulateTokenExpire) {
                        rawData = "{\"error\":\"auth\"}" to 200
                        emulateTokenExpire = false
                    }
                    resp = gson.fromJson(rawData.first, FeedbackResponse::class.java)
                    // networkError is cleared only here, after a reply parses, not at the top of
                    // the pass. The failure paths and the auth branch overwrite it, so after the
                    // loop it still belongs to the last pass.
                    networkError = ""
                    Log.d(TAG, "[SERVER]raw resp: ${rawData.first}")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (ex: Exception) {
                    networkError = "parse error"
                    Log.d(TAG, networkError)
                    // With retries left the pass restarts with a copy holding one fewer retry; i
                    // numbers the pause and log.
                    if (curPost.retries > 0) {
                        curPost = curPost.copy(retries = (curPost.retries - 1))
                        i++
                        continue
                    }
                }
            } else {
                Log.d(TAG, networkError)
                if (curPost.retries > 0) {
                    curPost = curPost.copy(retries = (curPost.retries - 1))
                    i++
                    continue
                }
            }
            // user auth token expired...refresh
            if (resp != null && resp.error == "auth" && curPost.retries > 0) {
                // Taken only with retries left, so a lasting "auth" reply is returned as sent once
                // they run out.
                logCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        AuthManager.profile.access_token = ""
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }
                networkError = "user token error"
                i++
                AuthManager.refreshToken()
                // replace token with the refreshed one
                val reqRty = curPost.copy(retries = (curPost.retries - 1))
                // reqRty is the decremented copy; also runs on its user, which is the same object
                // as in post.
                reqRty.reqData.user?.also {
                    when (AuthManager.authType) {
                        AuthManager.AUTH_FACEBOOK -> {
                            it.access_token = AuthManager.profile.access_token
                            it.minotec_token = null
                        }
                        AuthManager.AUTH_GOOGLE -> {
                            it.minotec_token = AuthManager.profile.minotec_token
                            it.access_token = null
                        }
                    }
                }
                curPost = reqRty
                continue
            } else {
                // Ends the loop after a non-"auth" reply or once no retries remain.
                break
            }
        }
        // The stub gets its fields through the extension form with named arguments.
        if (networkError.isNotEmpty()) {
            resp = gson.fromJson("{}", FeedbackResponse::class.java)
            resp.setErrorFields(
                    error = "system",
                    errorMessage = networkError
            )
        }

        // bfbonus and bfa2 are assigned without a fallback to 0, and only for an auth type other
        // than AUTH_NONE.
        resp?.user_state?.also {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = it.bfbonus
                AuthManager.profile.unawardedAds = it.bfa2
            }
        }

        resp?.user?.also {
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        // The !! asserts that resp was set, by a parsed reply or by the stub.
        return resp!!
    }

    /**
     * Downloads url with a GET and returns the status together with the whole body. It is not a
     * suspend function and the connection blocks, so the calling thread waits until the body is
     * read or the connection fails.
     */
    fun sendGet(
            url: String,
            headers: List<Pair<String, String>>? = null,
            VISIBLE_FOR_SPEEDTEST: Boolean = true
    ): GetResponse<ByteArray?> {
        var retURL: URL
        var retHttpURL: HttpURLConnection? = null

        var reqResult: ByteArray? = null

        println("raw req(get):$url")
        // routeUrl may send the request to the host in the puzzleplus.server property. URL
        // creation and openConnection are outside the try, so their exceptions reach the caller.
        retURL = URL(routeUrl(url))
        retHttpURL = retURL.openConnection() as HttpURLConnection
        retHttpURL.requestMethod = "GET"
        // useCaches follows the VISIBLE_FOR_SPEEDTEST argument, true by default.
        retHttpURL.useCaches = VISIBLE_FOR_SPEEDTEST

        // append headers if any
        headers?.forEach {
            // Each header pair is set as a request property before connecting.
            retHttpURL.setRequestProperty(it.first, it.second)
        }

        try {
            // A failure to connect or read is printed and leaves reqResult null.
            retHttpURL.connect()
            // IOUtils.toByteArray reads the stream to its end; for an HTTP error status
            // HttpURLConnection's getInputStream throws, so such replies end in the catch with no
            // body.
            reqResult = IOUtils.toByteArray(retHttpURL.inputStream)
        } catch (ex: Exception) {
            println("raw req error:$ex")
        } finally {
            // The connection is always disconnected, whether the read worked or not.
            retHttpURL.disconnect()
        }

        // A null body gives status -1, so a 404 reply is returned as -1 with no data; a body gives
        // responseCode, for example 200.
        return when (reqResult) {
            null -> GetResponse(-1, reqResult)
            else -> GetResponse(retHttpURL.responseCode, reqResult)
        }
    }

    /**
     * Posts idfa to usercheck2.php, the script fetchMinotecToken also uses, and returns
     * SetIDFAResponse. Send and parse failures set a single shouldRetry flag, so one block spends
     * the retry for both.
     */
    suspend fun setIDFA(idfa: String): SetIDFAResponse {
        var errText = ""
        var retry = 0
        var repeat = true
        // post keeps the starting budget for the log; curPost is the copy that is sent and
        // decremented.
        val post = Post(SetIDFARequest(idfa), getScriptUrl("usercheck2.php"))
        var curPost = post
        var rsp: BaseResponse? = null
        val gson = Gson()

        while (repeat) {
            errText = ""
            if (retry != 0) {
                // post.retries never changes, so the log shows the total budget.
                Log.d("NetworkManager", "retrying $retry of ${post.retries}")
                delay(1000 * 3L)
            }

            val rawReq = gson.toJson(curPost.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$rawReq, script:${curPost.script}")
            logToCrashlytics("[NetworkManager]req${curPost.script}")
            repeat = false

            var ret = try {
                //emulate server delay
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }
                sendPost(rawReq, curPost.script, false, null)
            } catch (e: Exception) {
                logToCrashlytics("[NetworkManager]request failed:$e")
                errText = e.localizedMessage ?: "unknown error"
                null
            }

            // shouldRetry is true only after a failure while retries remain; at 0 the pass falls
            // through to the auth check.
            var shouldRetry = false
            if (ret != null) {
                try {
                    //emulate token expire
                    if (emulateTokenExpire) {
                        ret = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    rsp = gson.fromJson(ret.first, SetIDFAResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${ret.first}")
                    logToCrashlytics("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errText = "parse error"
                    Log.d("NetworkManager", "parse error")
                    // Set only while curPost.retries is above zero; at zero the parse failure
                    // stays as the final error.
                    shouldRetry = curPost.retries > 0
                }
            } else {
                Log.d("NetworkManager", errText)
                shouldRetry = curPost.retries > 0
            }

            // Either failure spends one retry here and restarts the pass.
            if (shouldRetry) {
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                retry++
                repeat = true
                continue
            }

            // An "auth" reply loops again after refreshing the token only while retries remain,
            // like the transport and parse paths.
            if (rsp?.error == "auth" && curPost.retries > 0) {
                // Cleared at the top of the next pass, which repeat always starts.
                errText = "user token error"
                logToCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }
                // retry and repeat are set before the refresh; the pass ends after the token copy
                // and the loop runs again.
                retry++
                repeat = true
                AuthManager.refreshToken()

                // resend with the refreshed token of the current auth type
                curPost = curPost.copy(curPost.reqData, curPost.script, curPost.retries - 1)
                // The profile token of the current auth type goes into the shared reqData.user and
                // the other token is nulled.
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        curPost.reqData.user?.access_token = AuthManager.profile.access_token
                        curPost.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        curPost.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        curPost.reqData.user?.access_token = null
                    }
                }
            }
        }

        // Only a send or parse failure on the last pass leaves errText set; the stub then replaces
        // the reply.
        if (errText != "") {
            rsp = gson.fromJson("{}", SetIDFAResponse::class.java)
            (rsp as BaseResponse).error = "system"
            rsp.error_text = errText
        }

        // apply reads bfbonus and bfa2 directly from user_state, with no fallback to 0.
        rsp?.user_state?.apply {
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = bfbonus
                AuthManager.profile.unawardedAds = bfa2
            }
        }

        // For authType 3 the server's minotec_token replaces the stored one and access_token is
        // cleared, so only one token is held.
        rsp?.user?.apply {
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as SetIDFAResponse.
        return rsp as SetIDFAResponse
    }

    /**
     * Sends the blitz index to blitz_start.php and returns StartBlitzResponse through the shared
     * retry loop with the default 4 retries.
     */
    suspend fun startBlitz(index: Int): StartBlitzResponse {
        val initialPost = Post(
            StartBlitzRequest(index),
            getScriptUrl("blitz_start.php")
        )
        var post = initialPost
        // The one Gson instance serializes requests and parses replies.
        val requestBodyJsonAdapter = Gson()

        var resObj: BaseResponse? = null
        var errorMessage = ""

        var tryCount = 0
        var repeat = true
        while (repeat) {
            errorMessage = ""
            if (tryCount != 0) {
                Log.d(
                    "NetworkManager",
                    "retrying $tryCount of ${initialPost.retries}"
                )
                delay(3000)
            }
            // Gson() without setPrettyPrinting writes compact JSON.
            val prettyJson = requestBodyJsonAdapter.toJson(post.reqData)
            Log.d(
                "NetworkManager",
                "[SERVER]raw req:$prettyJson, script:${post.script}"
            )
            FabricManager.log("[NetworkManager]req${post.script}")

            repeat = false
            // The try expression yields the reply pair or null; null sends the pass into the retry
            // branch below.
            val resBodyStr = try {
                // unit testing purpose
                if (emulateServerDelay) {
                    delay(1000000)
                    emulateServerDelay = false
                }
                // send request string to server and return the response
                sendPost(prettyJson, post.script, false, null)
            } catch (e: Exception) { // any exception in request
                FabricManager.log("[NetworkManager]request failed:$e")
                errorMessage = e.localizedMessage ?: "unknown error"
                null
            }

            if (resBodyStr != null) { // if response from server ok
                try {
                    // unit testing purpose
                    val tempBody = if (emulateTokenExpire) {
                        emulateTokenExpire = false
                        Pair("{\"error\":\"auth\"}", 200)
                    } else {
                        resBodyStr
                    }

                    resObj = requestBodyJsonAdapter.fromJson(
                        tempBody.first,
                        StartBlitzResponse::class.java
                    )
                    Log.d("NetworkManager", "[SERVER]raw resp: ${tempBody.first}")
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) { // malformed json
                    Log.d("NetworkManager", "parse error")
                    errorMessage = "parse error"
                    if (post.retries > 0) {
                        // A parse failure with retries left restarts the pass with one fewer
                        // retry.
                        post = post.copy(retries = post.retries - 1)
                        tryCount++
                        repeat = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", errorMessage)
                if (post.retries > 0) {
                    post = post.copy(retries = post.retries - 1)
                    tryCount++
                    repeat = true
                    continue
                }
            }
            // An auth error restarts the loop only while post.retries > 0, so, like transport and
            // parse failures, auth retries are bounded by the retries count.
            if (resObj != null && resObj!!.error == "auth" && post.retries > 0) { // if response has auth error
                // Cleared at the top of the next pass, which repeat always starts.
                errorMessage = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                // if token expired, refresh
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> AuthManager.profile.access_token = ""
                    AuthManager.AUTH_GOOGLE -> AuthManager.profile.minotec_token = ""
                }
                tryCount++
                repeat = true
                // Runs after the stored token is blanked; the token it leaves is copied into the
                // request below.
                AuthManager.refreshToken()
                // retry with one attempt less and the refreshed token
                post = post.copy(retries = post.retries - 1)
                when (AuthManager.authType) {
                    AuthManager.AUTH_FACEBOOK -> {
                        post.reqData.user?.access_token = AuthManager.profile.access_token
                        post.reqData.user?.minotec_token = null
                    }
                    AuthManager.AUTH_GOOGLE -> {
                        post.reqData.user?.minotec_token = AuthManager.profile.minotec_token
                        post.reqData.user?.access_token = null
                    }
                }
            }
        }

        // Only a send or parse failure on the last pass leaves errorMessage set; the stub then
        // replaces the reply.
        if (errorMessage != "") {
            resObj = requestBodyJsonAdapter.fromJson(
                "{}",
                StartBlitzResponse::class.java
            )
            (resObj as BaseResponse).setErrorFields("system", errorMessage)
        }
        // now update user data
        resObj?.user_state?.let {
            // bfbonus and bfa2 are assigned without a fallback to 0.
            if (AuthManager.authType != AuthManager.AUTH_NONE) {
                AuthManager.profile.bonusPacks = it.bfbonus
                AuthManager.profile.unawardedAds = it.bfa2
            }
        }
        resObj?.user?.let {
            if (AuthManager.authType == AuthManager.AUTH_GOOGLE) {
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        // Returns the parsed reply or the stub as StartBlitzResponse.
        return resObj as StartBlitzResponse
    }

    /**
     * A request to send: body object, script URL and the retries still allowed. A Post is never
     * changed; each retry makes a copy with retries lowered by one, and because data class copy is
     * shallow, all copies share one reqData. The default of 4 allows up to five sends, while
     * fetchGalPieces, getGalleryMsgId and HttpPost start at 0.
     */
    @Suppress("ArrayInDataClass")
    data class Post(
        val reqData: BaseRequest,
        val script: String,
        val retries: Int = 4
    )

    /**
     * Sends the token with a true flag to subs_update.php and returns SubscriptionResponse; like
     * getNoAuthSubscription it tests authType with the literals 1, 2 and 3.
     */
    suspend fun updateSubscription(token: String?): SubscriptionResponse {
        var post = Post(
            SubscriptionRequest(token, true), getScriptUrl("subs_update.php")
        )
        val firstPost = post

        val gson = Gson()
        /**
         * def is the empty string that marks "no error" for errStr.
         */
        val def = ""

        var res: BaseResponse? = null
        // error of the last attempt; empty when it succeeded
        var errStr = def
        var i = 0
        var retry = true
        while (retry) {
            errStr = def
            if (i != 0) {
                Log.d("NetworkManager", "retrying $i of ${firstPost.retries}")
                delay(3000)
            }
            retry = false

            val data = gson.toJson(post.reqData)
            Log.d("NetworkManager", "[SERVER]raw req:$data, script:${post.script}")
            FabricManager.log("[NetworkManager]req" + post.script)
            // rawResp is assigned in both the try and the catch, so it is set before it is read.
            var rawResp: Pair<String, Int>?
            try {
                if (emulateServerDelay) {
                    delay(1000000L)
                    emulateServerDelay = false
                }
                rawResp = sendPost(data, post.script, false, null)
            } catch (e: Exception) {
                FabricManager.log("[NetworkManager]request failed:$e")
                errStr = e.localizedMessage ?: "unknown error"
                rawResp = null
            }
            if (rawResp != null) {
                try {
                    if (emulateTokenExpire) {
                        rawResp = Pair("{\"error\":\"auth\"}", 200)
                        emulateTokenExpire = false
                    }
                    res = gson.fromJson(rawResp.first, SubscriptionResponse::class.java)
                    Log.d("NetworkManager", "[SERVER]raw resp: ${rawResp.first}")
                    FabricManager.log("[NetworkManager]resp ok")
                } catch (e: Exception) {
                    errStr = "parse error"
                    Log.d("NetworkManager", errStr)
                    if (post.retries > 0) {
                        post = post.copy(post.reqData, post.script, post.retries - 1)
                        i++
                        retry = true
                        continue
                    }
                }
            } else {
                Log.d("NetworkManager", errStr)
                if (post.retries > 0) {
                    post = post.copy(post.reqData, post.script, post.retries - 1)
                    i++
                    retry = true
                    continue
                }
            }

            // An "auth" error forces another attempt after a token refresh only while retries
            // remain, so repeated "auth" answers stop once the count reaches zero.
            if (res?.error == "auth" && post.retries > 0) {
                errStr = "user token error"
                FabricManager.log("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    2 -> AuthManager.profile.access_token = ""
                    3 -> AuthManager.profile.minotec_token = ""
                }
                // The counter and retry are set before the refresh; the pass ends after the token
                // copy and the loop starts again.
                ++i
                retry = true
                AuthManager.refreshToken()
                // resend with the refreshed token
                post = post.copy(post.reqData, post.script, post.retries - 1)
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
        }

        /**
         * Only a send or parse failure on the last pass leaves errStr different from def; the stub
         * then replaces the reply.
         */
        if (errStr != def) {
            res = gson.fromJson("{}", SubscriptionResponse::class.java)
            (res as BaseResponse).setErrorFields("system", errStr)
        }
        // update login state
        res?.user_state?.let {
            // authType != 1 decides whether counters are taken; a null bfbonus or bfa2 gives 0.
            if (AuthManager.authType != 1) {
                AuthManager.profile.bonusPacks = it.bfbonus ?: 0
                AuthManager.profile.unawardedAds = it.bfa2 ?: 0
            }
        }
        res?.user?.let {
            if (AuthManager.authType == 3) {
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        /**
         * Returns the parsed reply or the stub as SubscriptionResponse.
         */
        return res as SubscriptionResponse
    }


    // Loads a bitmap either from the network (always decrypted) or from a file:// path
    // (decrypted only when the path contains ".enc").
    fun loadEnc(url: String): GetResponse<Bitmap?> {
        if(!url.contains("file://")) {
            val response = sendGet(url, null, true)
            val data = response.data

            // A failed download carries sendGet's status, -1, with a null bitmap.
            return if(data == null) GetResponse(response.status, null)
            else {
                val dec = DecryptorManager.decrypt(data)
                // BitmapFactory.decodeByteArray returns null when the decrypted bytes are not an
                // image, so the downloaded status can come back with a null bitmap.
                val bitmap = BitmapFactory.decodeByteArray(dec, 0, dec.size)
                GetResponse(response.status, bitmap)
            }
        } else {
            val file = File(url.replace("file://", "/"))
            // A missing path or one that is not a regular file falls through to the 204 result.
            if(file.exists() && file.isFile) {
                // ".enc" anywhere in the URL chooses decryption; other files are decoded straight
                // from the path.
                val bitmap = if(url.contains(".enc")) {
                    // The whole file is read into memory before decryption.
                    val input = FileInputStream(file)
                    val dec = DecryptorManager.decrypt(input.readBytes())
                    BitmapFactory.decodeByteArray(dec, 0, dec.size)
                } else BitmapFactory.decodeFile(file.absolutePath)

                // An existing file is reported as 200 even when decoding gives a null bitmap.
                return GetResponse(200, bitmap)
            }
        }

        return GetResponse(204, null)
    }


    /**
     * Asks gal_pieces.php for gallery pieces of galId and returns GetGalPiecesResponse, parsing
     * with JsonCodec instead of Gson. It reads AuthManager.loginType instead of authType, stores
     * gal_pieces in the profile instead of unawardedAds, and has no emulation or Crashlytics
     * steps.
     */
    suspend fun fetchGalPieces(galId: Int, getPacks: Boolean?): GetGalPiecesResponse {
        val req = GetGalPiecesRequest(galId, getPacks)

        // A budget of 0: a failed send or parse is never retried, while the auth branch tests
        // retries >= 0 and so resends once, going from 0 to -1, after which a second "auth" reply
        // no longer matches.
        val firstAttempt = Post(req, getScriptUrl("gal_pieces.php"), 0)
        var reqAttempt = firstAttempt

        val jsonCodec = JsonCodec()
        var timesExecuted = 0
        var error = ""
        var response: BaseResponse? = null
        var run = true

        while (run) {
            error = ""

            if (timesExecuted != 0) {
                Log.d(TAG, "retrying $timesExecuted of ${firstAttempt.retries}")
                delay(3000)
            }

            val reqJson = jsonCodec.toJson(reqAttempt.reqData)
            Log.d(TAG, "[SERVER]raw req:$reqJson, script:${reqAttempt.script}")
            // Cleared before the send; only the retry and auth paths set it again.
            run = false

            val rawResponse = try {
                sendPost(reqJson, reqAttempt.script, false, null)
            } catch (e: Exception) {
                // A TimeoutCancellationException, which a coroutine timeout throws, is reported as
                // "timeout"; other exceptions report their localized message or "unknown error".
                error = if (e is TimeoutCancellationException) {
                    "timeout"
                } else {
                    e.localizedMessage ?: "unknown error"
                }
                // The exception is printed to standard output instead of Logcat.
                println("[SERVER]raw resp error:$e")
                null
            }

            if (rawResponse != null) {
                val responseText = rawResponse.first

                try {
                    // JsonCodec.decode takes the class first and the text second, the reverse of
                    // Gson's fromJson.
                    response = jsonCodec.decode(GetGalPiecesResponse::class.java, responseText)
                    Log.d(TAG, "[SERVER]raw resp: $responseText")
                } catch (e: Exception) {
                    error = "parse error"
                    Log.d(TAG, "parse error")
                    // With the starting budget of 0 this branch never retries; the text then
                    // produces the "system" stub after the loop.
                    if (reqAttempt.retries > 0) {
                        reqAttempt =
                            reqAttempt.copy(reqAttempt.reqData, reqAttempt.script, reqAttempt.retries - 1)
                        timesExecuted++
                        run = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, error)
                if (reqAttempt.retries > 0) {
                    reqAttempt =
                        reqAttempt.copy(reqAttempt.reqData, reqAttempt.script, reqAttempt.retries - 1)
                    timesExecuted++
                    run = true
                    continue
                }
            }

            // expired token: clear it, log in again and resend with the new token
            if (response != null && response.error == "auth" && reqAttempt.retries >= 0) {
                // with(AuthManager) lets loginType and profile be read without the prefix; only
                // the FACEBOOK and GOOGLE login types blank a token.
                with(AuthManager) {
                    if (loginType == AuthManager.LoginType.FACEBOOK) {
                        profile.access_token = ""
                    } else if (loginType == AuthManager.LoginType.GOOGLE) {
                        profile.minotec_token = ""
                    }
                }

                // The counter rises so the resend pauses 3000 ms and logs its number.
                timesExecuted++
                run = true
                error = "user token error"
                AuthManager.refreshToken()

                // On the first auth resend retries goes from 0 to -1, which closes this branch for
                // the next reply.
                reqAttempt = reqAttempt.copy(reqAttempt.reqData, reqAttempt.script, reqAttempt.retries - 1)
                with(AuthManager) {
                    if (loginType == AuthManager.LoginType.FACEBOOK) {
                        reqAttempt.reqData.user?.access_token = profile.access_token
                        reqAttempt.reqData.user?.minotec_token = null
                    } else if (loginType == AuthManager.LoginType.GOOGLE) {
                        reqAttempt.reqData.user?.minotec_token = profile.minotec_token
                        reqAttempt.reqData.user?.access_token = null
                    }
                }
            }
        }

        // error checks
        if ("" != error) {
            // Only a send or parse failure on the last pass leaves error set; the stub then
            // replaces the reply.
            response = jsonCodec.decode(GetGalPiecesResponse::class.java, "{}")

            setErrorFields(response as BaseResponse, "system", error)
        }

        // bfbonus and gal_pieces go to the profile for every login type but NONE, with no fallback
        // to 0.
        response?.user_state?.let {
            with(AuthManager) {
                if (loginType != AuthManager.LoginType.NONE) {
                    profile.bonusPacks = it.bfbonus
                    profile.galPieces = it.gal_pieces
                }
            }
        }

        response?.user?.let {
            with(AuthManager) {
                if (loginType == AuthManager.LoginType.GOOGLE) {
                    profile.minotec_token = it.minotec_token
                    profile.access_token = null
                }
            }
        }

        // Returns the parsed reply or the stub as GetGalPiecesResponse.
        return response as GetGalPiecesResponse
    }


    /**
     * Loops until a reply parses and is not an auth error; a failed send or parse retries only
     * while createAttempt.retries is above zero, each retry lowering it by one.
     */
    suspend fun getGalleryMsgId(galleryId: Int): GetGalleryMsgIdResponse {
        // raw holds the request JSON of the current pass.
        var raw: String
        val codec = JsonCodec()
        // Starts with 0 retries, so failures end the loop at once and only the auth path resends.
        val request = Post(GetGalleryMsgIdRequest(galleryId), getScriptUrl("gal_prep_sharemsg.php"), 0)
        var retryCount = 0
        // errorText is not cleared at the top of a pass: a send that returns clears it and the
        // failure paths set it, so after the loop it describes the last send or parse.
        var errorText = ""
        var createAttempt = request
        var baseResponse: BaseResponse? = null
        var attempt = true
        while (attempt) {
            if (retryCount != 0) {
                Log.d(TAG, "retrying $retryCount of ${request.retries}")
                delay(3000L)
            }
            raw = codec.toJson(createAttempt.reqData)
            Log.d(TAG, "[SERVER]raw req:" + raw + ", script:" + createAttempt.script)
            // The reply is cast to Pair<*, *>?, and its first element to String before decoding.
            val response = try {
                val reply = sendPost(raw, createAttempt.script, false, null)
                errorText = ""
                reply as Pair<*, *>?
            } catch (e: Exception) {
                errorText = when (e) {
                    is TimeoutCancellationException -> "timeout"
                    else -> e.localizedMessage ?: "unknown error"
                }
                println("[SERVER]raw resp error:" + e.localizedMessage)
                null
            }
            if (response != null) {
                val body = response.first
                try {
                    // The decoded reply is kept as BaseResponse and cast back to
                    // GetGalleryMsgIdResponse on return.
                    baseResponse = codec.decode(GetGalleryMsgIdResponse::class.java, body as String) as BaseResponse?
                    Log.d(TAG, "[SERVER]raw resp: " + body)
                } catch (e: Exception) {
                    errorText = "parse error"
                    Log.d(TAG, "parse error")
                    if (createAttempt.retries > 0) {
                        createAttempt = Post(createAttempt.reqData, createAttempt.script, createAttempt.retries - 1)
                        retryCount++
                        attempt = true
                        continue
                    }
                }
            } else {
                Log.d(TAG, errorText)
                if (createAttempt.retries > 0) {
                    createAttempt = Post(createAttempt.reqData, createAttempt.script, createAttempt.retries - 1)
                    retryCount++
                    attempt = true
                    continue
                }
            }
            // An auth error clears the stored token for the current login type, refreshes the
            // session and resends with the new token, once: the attempts start at zero and the
            // branch is taken until they go below zero.
            if (baseResponse?.error == "auth" && createAttempt.retries >= 0) {
                // Only the FACEBOOK and GOOGLE login types blank a stored token before the
                // refresh.
                if (AuthManager.loginType == AuthManager.LoginType.FACEBOOK) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                    AuthManager.profile.minotec_token = ""
                }
                retryCount++
                AuthManager.refreshToken()
                // A new Post with one fewer retry shares reqData, so the user lines below change
                // the same request.
                createAttempt = Post(createAttempt.reqData, createAttempt.script, createAttempt.retries - 1)
                val user = createAttempt.reqData.user
                if (AuthManager.loginType == AuthManager.LoginType.FACEBOOK) {
                    user?.access_token = AuthManager.profile.access_token
                    user?.minotec_token = null
                } else if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                    user?.minotec_token = AuthManager.profile.minotec_token
                    user?.access_token = null
                }
                attempt = true
            } else {
                // attempt false ends the loop after a reply that is not "auth", or after a second
                // "auth" reply once retries is -1.
                attempt = false
            }
        }

        // Any failure replaces the response with an empty one carrying the error.
        if (errorText != "") {
            // The stub is decoded from "{}" and given error "system" and the failure text.
            val errorResponse = codec.decode(GetGalleryMsgIdResponse::class.java, "{}") as BaseResponse
            errorResponse.error = "system"
            errorResponse.error_text = errorText
            baseResponse = errorResponse
        }
        // galPieces, not unawardedAds, is set here, as in fetchGalPieces and HttpPost; null values
        // give 0.
        if (baseResponse?.user_state != null) {
            if (AuthManager.loginType != AuthManager.LoginType.NONE) {
                AuthManager.profile.bonusPacks = baseResponse?.user_state?.bfbonus ?: 0
                AuthManager.profile.galPieces = baseResponse?.user_state?.gal_pieces ?: 0
            }
        }
        if (baseResponse?.user != null) {
            if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                AuthManager.profile.minotec_token = baseResponse?.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as GetGalleryMsgIdResponse.
        return baseResponse as GetGalleryMsgIdResponse
    }

    /**
     * Posts galImageId to completed_mark.php through HttpPost; the declared result is nullable,
     * while HttpPost's own return type is not.
     */
    suspend fun markGalImage(galImageId: String): MarkGalImageResponse? {
        // Both type arguments are given explicitly, so HttpPost knows which class to decode the
        // reply into.
        return HttpPost<MarkGalImageRequest, MarkGalImageResponse>(getScriptUrl("completed_mark.php"), MarkGalImageRequest(galImageId))
    }


    /**
     * Retries a POST until it parses, attempts run out, or an auth error stops repeating; every
     * outcome returns a RESP, and transport or parse failures become error "system" with the
     * reason in error_text.
     */
    private suspend inline fun <REQ : BaseRequest, reified RESP : BaseResponse> HttpPost(url: String, z: REQ): RESP {
        // JsonCodec handles both directions. RESP is reified, which lets RESP::class.java name the
        // reply class inside this inline function.
        val json = JsonCodec()
        // Starting with 0 attempts means a failed send or parse is not retried; the auth path
        // resends once and drives the attempt count below zero, which ends it.
        val initial = Post(z, url, 0)
        // attempts is replaced by a new Post with one fewer retry on each resend; initial keeps
        // the starting count for the log.
        var attempts = initial

        var resp: BaseResponse? = null
        var exdata = ""
        var retry = 0
        // The do/while (true) exits only through break; continue re-tests the always-true
        // condition and starts another pass.
        do {
            exdata = ""
            if (retry != 0) {
                Log.d(TAG, "retrying " + retry + " of " + initial.retries)
                delay(3000)
            }

            val req = json.toJson(attempts.reqData)
            Log.d(TAG, "[SERVER]raw req:" + req + ", script:" + attempts.script)
            val response = try {
                sendPost(req, attempts.script, false, null)
            } catch (e: Exception) {
                // A timeout is reported as "timeout"; other exceptions give their localized
                // message or "unknown error".
                exdata = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
                val tag = "[SERVER]raw resp error:"
                println(tag + e.message)
                null
            }

            if (response != null)
            {
                try {
                    val data = response.first
                    // The decoded reply is kept as BaseResponse and cast to RESP on return.
                    resp = json.fromJson(RESP::class.java, data) as BaseResponse
                    Log.d(TAG, "[SERVER]raw resp: " + data)
                } catch (e: Exception) {
                    exdata = "parse error"
                    Log.d(TAG, exdata)
                    // Never true with the starting budget of 0, so a parse failure ends the loop
                    // with "parse error".
                    if (attempts.retries > 0) {
                        attempts = Post(attempts.reqData, attempts.script, attempts.retries - 1)
                        retry++
                        continue
                    }
                }
            }
            else {
                Log.d(TAG, exdata)
                if (attempts.retries > 0) {
                    attempts = Post(attempts.reqData, attempts.script, attempts.retries - 1)
                    retry++
                    continue
                }
            }

            // Auth failures resend until attempts go below zero, so a server that keeps answering
            // "auth" ends this loop.
            if (resp != null && resp.error == "auth" && attempts.retries >= 0) {
                // Only the FACEBOOK and GOOGLE login types blank a stored token before the
                // refresh.
                if (AuthManager.loginType == AuthManager.LoginType.FACEBOOK) {
                    AuthManager.profile.access_token = ""
                } else if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                    AuthManager.profile.minotec_token = ""
                }
                // The counter rises so the resend pauses 3000 ms; the error text is cleared at the
                // top of that pass.
                retry++
                exdata = "user token error"
                AuthManager.refreshToken()

                // Resend with the tokens of the refreshed session
                attempts = Post(attempts.reqData, attempts.script, attempts.retries - 1)
                val request = attempts.reqData
                if (AuthManager.loginType == AuthManager.LoginType.FACEBOOK) {
                    request.user?.access_token = AuthManager.profile.access_token
                    request.user?.minotec_token = null
                } else if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                    request.user?.minotec_token = AuthManager.profile.minotec_token
                    request.user?.access_token = null
                }
                // continue restarts the loop for the resend with the refreshed token.
                continue
            }
            // Reached after a reply that is not "auth", after a second "auth" reply, or after a
            // failure with no retries left.
            break
        } while (true)

        // A failed request still yields a response that carries the error
        if (exdata != "") {
            // The stub is decoded from "{}" for RESP and given error "system" and the failure
            // text.
            resp = json.fromJson(RESP::class.java, "{}") as BaseResponse
            resp.error = "system"
            resp.error_text = exdata
        }

        // galPieces is set from gal_pieces for every login type but NONE; null values give 0.
        if (resp?.user_state != null) {
            if (AuthManager.loginType != AuthManager.LoginType.NONE) {
                AuthManager.profile.bonusPacks = resp.user_state?.bfbonus ?: 0
                AuthManager.profile.galPieces = resp.user_state?.gal_pieces ?: 0
            }
        }
        if (resp?.user != null) {
            if (AuthManager.loginType == AuthManager.LoginType.GOOGLE) {
                AuthManager.profile.minotec_token = resp.user?.minotec_token
                AuthManager.profile.access_token = null
            }
        }

        // Returns the parsed reply or the stub as RESP.
        return resp as RESP
    }

    /*
     * Loads a bitmap by id of the form "packId/imageId".
     * Ids from a downloaded pack are loaded from the pack, ids of user images
     * from the user image, everything else from the fallback source.
     */
    suspend fun loadEnc(id: String, incomingFlipFlag: Int): GetResponse<Bitmap?> {
        // id is split on "/": the first part is the pack id and the second the image id. An id
        // without a slash makes strArr[1] throw IndexOutOfBoundsException, and parts after a
        // second slash are ignored.
        val strArr = id.split("/")
        val packId = strArr[0]
        val imageId = strArr[1]
        // flipFlag is passed unchanged to whichever loader runs.
        var flipFlag = incomingFlipFlag
        // The user image is searched by the whole id before the pack check, so getUserImages runs
        // on every call.
        val image = DownloadManager.getUserImages().find { it.id == id }
        val packs = DownloadManager.dPacks

        // The checks run in order: a pack id in DownloadManager.dPacks wins, then a user image
        // with this id, then the remote loader. Each runs inside withContext(Dispatchers.IO), so
        // the load happens off the caller's thread.
        return when {
            packs.containsKey(packId) ->
                withContext(Dispatchers.IO) { loadEncFromFile(flipFlag,
                    packId,
                    imageId
                ) }
            image != null ->
                withContext(Dispatchers.IO) { loadEncUserImage(flipFlag, image) }
            else ->
                withContext(Dispatchers.IO) { loadEncRemote(id, flipFlag) }
        }
    }
}
