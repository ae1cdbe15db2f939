package app.blitz2

import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.SearchPacksRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import settings.AppSettings

object ServerApi {

  /**
   * Log tag taken from the object's simple class name, so it stays in step with a rename.
   */
  @JvmField
  val TAG: String = ServerApi::class.java.simpleName

  /**
   * Public mutable field read by Java as a static field, so the base address can be swapped at run
   * time.
   */
  @JvmField
  var baseUrl = "https://puzzle-api.example"

  @JvmField
  var storageUrl = "https://storage-api.example"

  /**
   * Sends a pack search and loops until a reply is decoded or the retry budget runs out; a failure
   * comes back as a response whose error is "system", never as an exception.
   */
  suspend fun searchPacks(
    genres: List<String>,
    languages: String,
    pageNum: Int,
    pageSize: Int,
    sortCriteria: String
  ): SearchPacksResponse {
    // Loop state: lastError is reset at the top of each pass, so only the last pass's error
    // survives; repeat decides whether the do-while runs again.
    var resultResponse: BaseResponse? = null
    var lastError = ""
    var retryCount = 0
    var repeat = true

    val request = SearchPacksRequest(
      genres,
      languages,
      pageNum,
      pageSize,
      AppSettings.instance.expId,
      sortCriteria
    )
    // With a starting count of 0, the "> 0" checks below fail at once, so a network or parse
    // failure ends the loop on its first pass.
    val firstAttempt = RequestAttempt(request, buildScriptUrl("cnp_search.php"), 0)
    var attempts = firstAttempt

    val mapper = JsonCodec()
    loop@ do {
      // Passes after the first wait three seconds before sending again.
      if (retryCount != 0) {
        Log.d(TAG, "retrying $retryCount of ${firstAttempt.attempts}")
        delay(3000)
      }
      lastError = ""
      val json = mapper.encode(attempts.request)
      Log.d(TAG, "[SERVER]raw req, script:" + attempts.script)
      // Cleared before sending so that a pass which sets nothing stops the loop.
      repeat = false
      val raw = try {
        sendRequest(this@ServerApi, json!!, attempts.script, null)
      } catch (e: Exception) {
        // Timeouts are reported as "timeout"; other exceptions use their localized message, or
        // "unknown error" when there is none.
        when (e) {
          is TimeoutCancellationException -> {
            lastError = "timeout"
          }
          else -> {
            lastError = e.localizedMessage ?: "unknown error"
          }
        }
        println("[SERVER]raw resp error:" + e.message)
        null
      }
      if (raw != null) {
        try {
          // The reply body is the second element of the value returned by sendRequest.
          resultResponse = mapper.decode(SearchPacksResponse::class.java, raw.second)
          Log.d(TAG, "[SERVER]raw resp received, script:" + attempts.script)
        } catch (e: Exception) {
          lastError = "parse error"
          Log.d(TAG, "parse error")
          // Each retry swaps in a new attempt whose count is one lower, keeping the same request
          // and script.
          if (attempts.attempts > 0) {
            attempts = attempts.createAttempt(
              attempts.request,
              attempts.script,
              attempts.attempts - 1
            )
            retryCount++
            repeat = true
            continue@loop
          }
        }
      } else {
        Log.d(TAG, lastError)
        if (attempts.attempts > 0) {
          attempts = attempts.createAttempt(
            attempts.request,
            attempts.script,
            attempts.attempts - 1
          )
          retryCount++
          repeat = true
          continue@loop
        }
      }

      // The server rejected the session: drop the token, refresh it and send again
      if (resultResponse != null && resultResponse.error == "auth" && attempts.attempts >= 0) {
        // Only the token that belongs to the current login type is cleared before the refresh.
        if (SessionManager.loginType == LoginType.FACEBOOK) {
          SessionManager.state.accessToken = ""
        } else if (SessionManager.loginType == LoginType.GOOGLE) {
          SessionManager.state.minotecToken = ""
        }
        // Like the other retry paths, this one sends again only until attempts go below zero.
        retryCount++
        SessionManager.refresh()
        repeat = true
        lastError = "user token error"
        attempts = attempts.createAttempt(
          attempts.request,
          attempts.script,
          attempts.attempts - 1
        )
        // The refreshed token is written into the request, and the other login type's token is
        // nulled.
        val r = attempts.request
        if (SessionManager.loginType == LoginType.FACEBOOK) {
          r.user?.access_token = SessionManager.state.accessToken
          r.user?.minotec_token = null
        } else if (SessionManager.loginType == LoginType.GOOGLE) {
          r.user?.minotec_token = SessionManager.state.minotecToken
          r.user?.access_token = null
        }
      }
    } while (repeat)
    // On failure an empty response carries the error instead
    if (lastError != "") {
      // Decoding "{}" gives a response with default fields, which then carries the error.
      resultResponse = mapper.decode(SearchPacksResponse::class.java, "{}") as BaseResponse
      resultResponse.error = "system"
      resultResponse.message = lastError
    }
    // Session bonus and gallery pieces are updated only when someone is logged in.
    resultResponse?.user_state?.let {
      if (SessionManager.loginType != LoginType.NONE) {
        SessionManager.state.bfbonus = it.bfbonus
        SessionManager.state.galPieces = it.gal_pieces
      }
    }
    // A Google login adopts the server's token and drops the access token.
    resultResponse?.user?.let {
      if (SessionManager.loginType == LoginType.GOOGLE) {
        SessionManager.state.minotecToken = it.minotec_token
        SessionManager.state.accessToken = null
      }
    }
    return resultResponse as SearchPacksResponse
  }

  class IndexedValue<T> constructor(
    val index: Int,
    val value: T
  ) {

  }
}
