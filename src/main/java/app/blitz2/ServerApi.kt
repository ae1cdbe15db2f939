/*
 * Sends HTTP requests to the puzzle server and file storage and hands their answers back. rawGet
 * does a plain GET and wraps the status and body in RawResult. sendRequest and resolveDownload
 * pass postRaw or one of three image loaders to r with P_2.b. uploadIdfa builds a SetIDFARequest
 * for usercheck2.php, sends it again after an auth error, and copies the bonus, piece count and
 * token from the answer into SessionManager.state.
 */
package app.blitz2

import B3.i_2
import D3.r
import V4.P_2
import android.util.Log
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SetIDFARequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SetIDFAResponse
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import org.apache.commons.io.IOUtils

object ServerApi {
  val TAG: String = ServerApi::class.java.simpleName
  /**
   * This is a var, and buildScriptUrl reads it on every call, so reassigning it changes every
   * script URL built afterwards.
   */
  var puzzleUrl: String = "https://api.example"
  var storageUrl: String = "https://files.example"
  val apiUrl: String = "serverside/"

  /**
   * Makes a GET that may use caches and sends no extra headers.
   */
  fun getRaw(url: String): RawResult<ByteArray?> {
    return rawGet(true, url, null)
  }

  fun rawGet(
    useCaches: Boolean,
    url: String,
    headers: List<Pair<String, String>>?,
  ): RawResult<ByteArray?> {
    println("raw req(get):" + url)
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.setRequestMethod("GET")
    conn.setUseCaches(useCaches)
    headers?.forEach { (name, value) -> conn.setRequestProperty(name, value) }
    // Any exception from connect or from reading the stream becomes null, so a failure gives
    // status -1 and a null body instead of throwing, and the connection is disconnected in every
    // case.
    val raw: ByteArray? = try {
      conn.connect()
      IOUtils.toByteArray(conn.getInputStream())
    } catch (e: Exception) {
      println("raw req error:" + e)
      null
    } finally {
      conn.disconnect()
    }
    if (raw == null) {
      return RawResult(-1, null)
    }
    return RawResult(conn.getResponseCode(), raw)
  }

  /**
   * The result is untyped, and uploadIdfa casts it to a Pair whose first item it reads as the
   * response text.
   */
  suspend fun sendRequest(data: String, url: String, headers: List<Pair<String, String>>?): Any? {
    return r(P_2.b) {
      postRaw(url, headers, data)
    }
  }

  /**
   * Joins puzzleUrl, a slash, apiUrl and the script name; apiUrl already ends in a slash, so none
   * is added before the script.
   */
  fun buildScriptUrl(script: String): String {
    return puzzleUrl + '/' + apiUrl + script
  }

  /**
   * url needs at least one slash, because the first two slash-separated parts become dir and pack
   * and indexing [1] throws when there is only one part.
   */
  suspend fun resolveDownload(url: String, serial: Int): Any? {
    val dir = url.split("/")[0]
    val pack = url.split("/")[1]
    val expire: DownloadManager.UserImages? = DownloadManager.getUserImages().find { image -> image.id == url }
    // A downloaded pack keyed by dir wins over a user image whose id equals the whole url, and
    // loadImage is used only when neither matches.
    return if (DownloadManager.getDownloadedPacks().containsKey(dir)) {
      r(P_2.b) {
        loadPackImage(serial, dir, pack)
      }
    } else if (expire != null) {
      r(P_2.b) {
        loadUserImage(serial, expire)
      }
    } else {
      r(P_2.b) {
        loadImage(url, serial)
      }
    }
  }

  suspend fun uploadIdfa(idfa: String): SetIDFAResponse {
    // The first attempt has attemptsLeft 0, so a failed send or parse is not retried and only the
    // auth branch adds a round, dropping attemptsLeft to -1; at most two sends happen.
    val firstAttempt = RequestAttempt(SetIDFARequest(idfa), buildScriptUrl("usercheck2.php"), 0)
    var attempt = firstAttempt
    var serverUserState: BaseResponse? = null
    var needRequest = true
    var errorString = ""
    var attemptNum = 0
    val json = i_2()
    while (needRequest) {
      if (attemptNum != 0) {
        // the retry log reports the attempt count of the first attempt
        Log.d(TAG, "retrying $attemptNum of ${firstAttempt.attemptsLeft}")
        delay(3000L)
      }
      // This is reset on each round, so only a failure in the last round reaches the system error
      // built after the loop.
      errorString = ""
      val body = json.f(attempt.request)
      Log.d(TAG, "[SERVER]raw req, script:" + attempt.url)
      // This is cleared before sending, and only a retry branch or the auth branch sets it back to
      // true.
      needRequest = false
      val rawResponse = try {
        sendRequest(body, attempt.url, null) as Pair<*, *>?
      } catch (e: Exception) {
        // A timeout becomes "timeout", and other exceptions use their localized message, or
        // "unknown error" when that is null.
        errorString = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
        println("[SERVER]raw resp error:" + e)
        null
      }
      if (rawResponse != null) {
        val raw = rawResponse.first
        try {
          // If parsing throws, serverUserState keeps whatever an earlier round stored.
          serverUserState = json.b(SetIDFAResponse::class.java, raw as String) as BaseResponse
          Log.d(TAG, "[SERVER]raw resp: " + raw.length + " chars")
        } catch (e: Exception) {
          errorString = "parse error"
          Log.d(TAG, "parse error")
          if (attempt.attemptsLeft > 0) {
            attempt = RequestAttempt.createAttempt(attempt.request, attempt.url, attempt.attemptsLeft - 1)
            attemptNum++
            needRequest = true
            continue
          }
        }
      } else {
        Log.d(TAG, errorString)
        if (attempt.attemptsLeft > 0) {
          attempt = RequestAttempt.createAttempt(attempt.request, attempt.url, attempt.attemptsLeft - 1)
          attemptNum++
          needRequest = true
          continue
        }
      }
      val current = serverUserState
      // An "auth" error forces another round until attempts go below zero; then the loop ends
      // with the last response.
      if (current != null && current.error == "auth" && attempt.attemptsLeft >= 0) {
        // the stored token was rejected: drop it, log in again and resend with the new token
        if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
          SessionManager.state.accessToken = ""
        } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
          SessionManager.state.rhyboToken = ""
        }
        attemptNum++
        SessionManager.refreshToken()
        needRequest = true
        errorString = "user token error"
        attempt = RequestAttempt.createAttempt(attempt.request, attempt.url, attempt.attemptsLeft - 1)
        // The token fields are set on the request held by the new attempt, which the next round
        // encodes and sends.
        val request = attempt.request
        if (SessionManager.loginType == SessionManager.LoginType.FACEBOOK) {
          request.user?.access_token = SessionManager.state.accessToken
          request.user?.minotec_token = null
        } else if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
          request.user?.minotec_token = SessionManager.state.rhyboToken
          request.user?.access_token = null
        }
      }
    }
    if (errorString != "") {
      // no usable answer: report the last error as a system error
      serverUserState = json.b(SetIDFAResponse::class.java, "{}") as BaseResponse
      serverUserState.error = "system"
      serverUserState.error_msg = errorString
    }
    // Bonus and gallery pieces are stored only when someone is logged in, and missing values
    // become 0.
    if (serverUserState?.user_state != null) {
      if (SessionManager.loginType != SessionManager.LoginType.NONE) {
        SessionManager.state.bfbonus = serverUserState.user_state?.bfbonus ?: 0
        SessionManager.state.galPieces = serverUserState.user_state?.gal_pieces ?: 0
      }
    }
    if (serverUserState?.user != null) {
      // For Google logins the returned minotec_token becomes rhyboToken and accessToken is
      // cleared, while Facebook tokens stay as they are.
      if (SessionManager.loginType == SessionManager.LoginType.GOOGLE) {
        SessionManager.state.rhyboToken = serverUserState.user?.minotec_token
        SessionManager.state.accessToken = null
      }
    }
    return serverUserState as SetIDFAResponse
  }

  // HTTP status code and response body
  class RawResult<T>(val index: Int, val value: T)
}
