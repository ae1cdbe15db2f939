package com.minotec.net.puzzleplus.managers.networking

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.FeedbackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FeedbackResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.delay
import kotlin.NoWhenBranchMatchedException
import org.apache.commons.io.IOUtils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object NetworkManager {

    private val NETWORK_TIMEOUT = 10000

    @JvmField
    var emulateServerDelay = false
    @JvmField
    var emulateTokenExpire = false

    private val NETWORK_DELAY = 3000
    private val TAG = "NetworkManager"

    suspend fun sendFeedback(email: String, message: String, payload: String?): FeedbackResponse {
        val gson = Gson()
        var reqData = FeedbackRequest(null)

        var appScriptUrl = getScriptUrl("feedback.php")

        val subject = URLEncoder.encode("Puzzle+ Android ${"f".toUpperCase()}ull")
        // The profile name is encoded explicitly as UTF-8.
        val fbName = URLEncoder.encode(AuthManager.profile.name, "UTF-8")
        val appVersion = URLEncoder.encode("${AppData.getInstance().version.major}.${AppData.getInstance().version.minor}.${AppData.getInstance().version.revision}")
        appScriptUrl = "$appScriptUrl?subject=$subject&email=$email&message=$message"
        appScriptUrl += when (AuthManager.authType) {
            AuthRhyGPlay.TYPE -> "&gpid=${AuthManager.getUserIdWithPrefix()}&fbname=$fbName"
            AuthFB.TYPE -> "&fbid=${AuthManager.getUserIdWithPrefix()}&fbname=$fbName"
            AuthAnon.TYPE -> "&fbname=$fbName"
            else -> throw NoWhenBranchMatchedException()
        }
        appScriptUrl += "&aname=&version=$appVersion&idfa=${AppData.getInstance().idfa}" +
                if (payload != null) "&payload=$payload" else ""
        appScriptUrl += "&is_tablet=${AppData.getInstance().isTablet}"
        println("feedback:$appScriptUrl")

        var resp: FeedbackResponse? = null
        var networkError = ""
        val post = Post(reqData, appScriptUrl)
        val headers = listOf(Pair("Accept-Language", AppData.getInstance().locale))
        var curPost = post
        var i = 0
        while (true) {
            if (i > 0) {
                Log.d(TAG, "retrying $i of " + post.retries)
                // Each retry waits 3000 ms before resending.
                delay(NETWORK_DELAY.toLong())
            }
            var rawData: Pair<String, Int>? = null
            val rawReq = gson.toJson(curPost.reqData)
            Log.d(TAG, "[SERVER]raw req:$rawReq, script:${curPost.script}")
            logCrashlytics("[NetworkManager]req${curPost.script}")
            try {
                if (emulateServerDelay) {
                    // Test hook: waits 10000 * 100 = 1,000,000 ms (about 16.7 minutes) before
                    // sending. The flag is then cleared, so only the first attempt is delayed.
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
                        // Test hook that replaces a real reply with an auth error, which drives
                        // the token-refresh branch below. It is cleared after one use.
                        rawData = "{\"error\":\"auth\"}" to 200
                        emulateTokenExpire = false
                    }
                    resp = gson.fromJson(rawData.first, FeedbackResponse::class.java)
                    // A successful parse clears any error left over from an earlier failed
                    // attempt, so the fallback below is skipped.
                    networkError = ""
                    Log.d(TAG, "[SERVER]raw resp: ${rawData.first}")
                    logCrashlytics("[NetworkManager]resp ok")
                } catch (ex: Exception) {
                    networkError = "parse error"
                    Log.d(TAG, networkError)
                    // A parse failure counts as a retry. It consumes one of the post's remaining
                    // retries and then loops again after the delay.
                    if (curPost.retries > 0) {
                        curPost = curPost.copy(retries = (curPost.retries - 1))
                        i++
                        continue
                    }
                }
            } else {
                Log.d(TAG, networkError)
                // A transport failure is retried the same way. When no retries remain, the loop
                // falls through and exits with networkError set.
                if (curPost.retries > 0) {
                    curPost = curPost.copy(retries = (curPost.retries - 1))
                    i++
                    continue
                }
            }
            // user auth token expired...refresh
            if (resp != null && resp.error == "auth") {
                logCrashlytics("[NetworkManager]refreshing token")
                when (AuthManager.authType) {
                    AuthFB.TYPE -> {
                        // The stale token is blanked before refreshToken() runs, so the old value
                        // is not reused.
                        AuthManager.profile.access_token = ""
                    }
                    AuthRhyGPlay.TYPE -> {
                        AuthManager.profile.minotec_token = ""
                    }
                }
                networkError = "user token error"
                i++
                AuthManager.refreshToken()
                // replace token with the refreshed one
                val reqRty = curPost.copy(retries = (curPost.retries - 1))
                reqRty.reqData.user?.also {
                    // Only the token that matches the login type is sent. The other token is
                    // nulled so the server sees a single credential.
                    when (AuthManager.authType) {
                        AuthFB.TYPE -> {
                            it.access_token = AuthManager.profile.access_token
                            it.minotec_token = null
                        }
                        AuthRhyGPlay.TYPE -> {
                            it.minotec_token = AuthManager.profile.minotec_token
                            it.access_token = null
                        }
                    }
                }
                curPost = reqRty
                continue
            } else {
                break
            }
        }
        // Any failure left over after the retries are used up becomes an empty response with error
        // "system" and the last failure message. This is why resp is never null at the return.
        if (networkError.isNotEmpty()) {
            resp = gson.fromJson("{}", FeedbackResponse::class.java)
            resp.setErrorFields(
                    error = "system",
                    errorMessage = networkError
            )
        }

        resp?.user_state?.also {
            // Anonymous profiles do not take bonus-pack or unawarded-ad counts from the server.
            if (AuthManager.authType != AuthAnon.TYPE) {
                AuthManager.profile.bonusPacks = it.bfbonus
                AuthManager.profile.unawardedAds = it.bfa2
            }
        }

        resp?.user?.also {
            // For this login type, the server returns a fresh token in user. It replaces the
            // stored one, and the other token is cleared.
            if (AuthManager.authType == AuthRhyGPlay.TYPE) {
                AuthManager.profile.minotec_token = it.minotec_token
                AuthManager.profile.access_token = null
            }
        }
        return resp!!
    }

    private fun logCrashlytics(message: String) {
        if (FabricManager.inited)
            FirebaseCrashlytics.getInstance().log(message)
    }

    class GetResponse<T> (val status: Int, val data: T)
    fun sendGet(
            url: String,
            headers: List<Pair<String, String>>?,
            VISIBLE_FOR_SPEEDTEST: Boolean
    ): GetResponse<ByteArray?> {
        var retURL: URL
        var retHttpURL: HttpURLConnection? = null

        var reqResult: ByteArray? = null

        println("raw req(get):$url")
        retURL = URL(url)
        retHttpURL = retURL.openConnection() as HttpURLConnection
        retHttpURL.requestMethod = "GET"
        /**
         * The flag decides whether the HTTP cache may serve this GET.
         */
        retHttpURL.useCaches = VISIBLE_FOR_SPEEDTEST

        // append headers if any
        headers?.forEach {
            retHttpURL.setRequestProperty(it.first, it.second)
        }

        try {
            retHttpURL.connect()
            reqResult = IOUtils.toByteArray(retHttpURL.inputStream)
        } catch (ex: Exception) {
            println("raw req error:$ex")
        } finally {
            // The connection is always released, even when reading the body fails.
            retHttpURL.disconnect()
        }

        /**
         * A status of -1 means no body was read, because the connect or the read threw an
         * exception.
         */
        return when (reqResult) {
            null -> GetResponse(-1, reqResult)
            else -> GetResponse(retHttpURL.responseCode, reqResult)
        }
    }

}
