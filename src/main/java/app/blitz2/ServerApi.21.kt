/*
 * Sends a request to remove a pack to the shop script and returns the parsed reply, trying again
 * when sending or parsing fails. Each pass of the loop turns the current attempt into JSON, sends
 * it and reads the reply. A failed pass tries again after three seconds while attempt.attempts is
 * above zero, and each new try is built with one fewer attempt. An "auth" reply refreshes the
 * session and sends again. After the loop, a remaining error gives an empty response marked with
 * that error, and bonus, pieces and token fields from the reply are copied into
 * SessionManager.session.
 */
package app.blitz2

import analytics.Analytics
import ads.signals.AppLog
import errors.ExceptionFormatter
import json.JsonCodec
import R.Logger
import app.support.StringFormat
import android.util.Log
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.request.RemovePackRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.RemovePackResponse
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

object ServerApi {
	class IndexedValue<T>(@JvmField val index: Int, @JvmField val value: T)

	@JvmField
	val TAG: String = ServerApi::class.java.simpleName

	@JvmField
	val apiUrl: String
	@JvmField
	var puzzleUrl = "https://puzzle.host.example"
	@JvmField
	var storageUrl = "https://storage.host.example"

	suspend fun removePack(pack: String): RemovePackResponse
	{
		val jsonMapper = JsonCodec()
		// retry messages report the attempt count of the first request
		val initialAttempt = RequestAttempt(RemovePackRequest(pack), buildScriptUrl("shop_do.php"), 0)
		var attempt = initialAttempt
		// Counts retries of every kind, so only the first pass skips the log and the three-second
		// delay.
		var retries = 0
		var errorInfo = ""
		var response: BaseResponse? = null

		while (true)
		{
			if (retries != 0)
			{
				AppLog.logCount(StringFormat.surround(retries, "retrying ", " of "), initialAttempt.attempts, TAG)
				delay(3000)
			}

			// Both are reset on each pass, so errorInfo and response after the loop describe only
			// the last pass.
			errorInfo = ""
			response = null
			val requestJson = jsonMapper.toJson(attempt.request)

			Logger.logAppended(AppLog.join("[SERVER]raw req:", "${requestJson?.length} chars", ", script:"), attempt.script, TAG)

			var rawResp: Pair<*, *>?
			try
			{
				rawResp = sendRequest(requestJson!!, attempt.script, null) as Pair<*, *>?
			}
			catch (e: Exception)
			{
				rawResp = null
				// A timeout is recorded as "timeout". Other exceptions give their localized
				// message, or "unknown error" when that is null.
				errorInfo = if (e is TimeoutCancellationException) "timeout" else e.localizedMessage ?: "unknown error"
				println(ExceptionFormatter.describe(e, StringBuilder("[SERVER]raw resp error:")))
			}

			if (rawResp != null)
			{
				try
				{
					response = jsonMapper.fromJson(RemovePackResponse::class.java, rawResp.second as String)
					Analytics.track(Log.d(TAG, "[SERVER]raw resp: " + (rawResp.second as String).length + " chars"))
				}
				catch (e: Exception)
				{
					errorInfo = "parse error"
					Log.d(TAG, "parse error")

					// Starting from 2 attempts, three failed passes run with 2, 1 and 0. At 0 the
					// error is kept, response stays null, and the auth check below breaks the
					// loop.
					if (attempt.attempts > 0)
					{
						retries++
						attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
						continue
					}
				}
			}
			else
			{
				Log.d(TAG, errorInfo)

				if (attempt.attempts > 0)
				{
					retries++
					attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
					continue
				}
			}

			// An "auth" error clears the stored token for the current login type, refreshes the
			// session, copies the new token into the request and loops again. The counter still
			// drops by one, and the retry only happens until attempts go below zero.
			if (response?.error == "auth" && attempt.attempts >= 0)
			{
				when (SessionManager.loginType)
				{
					SessionManager.LoginType.FACEBOOK ->
						SessionManager.session.accessToken = ""
					SessionManager.LoginType.GOOGLE ->
						SessionManager.session.minotecToken = ""
					else ->
					{
					}
				}

				retries++
				// handle user token error
				SessionManager.refreshSession()

				errorInfo = "user token error"
				attempt = RequestAttempt.createAttempt(attempt.request, attempt.script, attempt.attempts - 1)
				when (SessionManager.loginType)
				{
					SessionManager.LoginType.FACEBOOK ->
					{
						attempt.request.user?.access_token = SessionManager.session.accessToken
						attempt.request.user?.minotec_token = null
					}
					SessionManager.LoginType.GOOGLE ->
					{
						attempt.request.user?.minotec_token = SessionManager.session.minotecToken
						attempt.request.user?.access_token = null
					}
					else -> {}
				}
			}
			else
				break
		}

		// A non-empty errorInfo means the last pass failed. The caller then gets an empty response
		// carrying the error instead of null.
		if (errorInfo != "")
		{
			response = jsonMapper.fromJson(RemovePackResponse::class.java, "{}")
			AppLog.setError(response, "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse", "system", errorInfo)
		}

		if (response?.user_state != null)
		{
			// These values are copied only for a logged-in session, and a missing value becomes 0.
			if (SessionManager.loginType != SessionManager.LoginType.NONE)
			{
				SessionManager.session.bfBonus = response?.user_state?.bfbonus ?: 0
				SessionManager.session.galPieces = response?.user_state?.gal_pieces ?: 0
			}
		}

		if (response?.user != null)
		{
			// Only a Google login takes the returned minotec_token and clears the access token.
			// Other login types leave the stored tokens as they are.
			when (SessionManager.loginType)
			{
				SessionManager.LoginType.GOOGLE ->
				{
					SessionManager.session.minotecToken = response?.user?.minotec_token
					SessionManager.session.accessToken = null
				}
				else -> {}
			}
		}

		return response as RemovePackResponse
	}
}
