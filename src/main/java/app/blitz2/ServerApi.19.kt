package app.blitz2

import analytics.Analytics
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.format.DateUtils
import android.util.Log
import com.google.android.gms.internal.measurement.e0_2
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.SessionManager.LoginType
import com.minotec.net.puzzleplus.managers.networking.protocol.request.GetPackJsonRequest
import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPackJsonResponse
import R.Logger
import errors.ExceptionFormatter
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import json.JsonCodec
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import ads.signals.AppLog
import text.MessageBuilder
import views.ViewUtils

object ServerApi {
    @JvmField
    val TAG: String = ServerApi::class.java.simpleName

    @JvmField
    var puzzleUrl = "https://games.example"

    @JvmField
    var storageUrl = "https://files.example"

    // HTTP status code together with the loaded data
    class HttpResult<T>(@JvmField val code: Int, @JvmField val data: T)

    // API
    suspend fun getPackJson(packName: String): GetPackJsonResponse {
        /**
         * Each resend replaces ra with a new attempt, while firstAttempt keeps the original so the
         * retry log line can report its attempt count.
         */
        val req = GetPackJsonRequest(packName)
        val firstAttempt = RequestAttempt(req, buildScriptUrl("fb_pack_info.php"), 0)
        var ra = firstAttempt

        var tries = 0
        var err = ""
        val gson = JsonCodec()
        var obj: BaseResponse? = null
        var retry = true
        while (retry) {
            // err is reset on every pass, so after the loop it reflects only the last pass; the
            // "user token error" set by an auth resend is cleared if the resent request then
            // succeeds.
            err = ""
            if (tries != 0) {
                AppLog.appendAndLog(MessageBuilder.build(tries, "retrying ", " of "), firstAttempt.attempts, TAG)
                // Waits three seconds before every resend, auth resends included, because every
                // resend path increments tries.
                delay(DateUtils.SECOND_IN_MILLIS * 3)
            }

            val reqJson = gson.toJson(ra.request)
            // The request carries the user's tokens, so its body is not written to the log.
            Logger.appendAndLog(AppLog.startMessage("[SERVER]raw req:", "<hidden>", ", script:"), ra.script, TAG)
            // The loop ends after this pass unless a branch sets retry back to true and continues.
            retry = false

            val tmpResp = try {
                sendRequest(reqJson!!, ra.script, null)
            } catch (e: Exception) {
                // A coroutine timeout is reported as "timeout"; any other failure uses the
                // exception message.
                if (e is TimeoutCancellationException) {
                    err = "timeout"
                } else {
                    err = e.localizedMessage ?: "unknown error"
                }
                println(ExceptionFormatter.format(e, StringBuilder("[SERVER]raw resp error:")))
                null
            }

            if (tmpResp != null) {
                val respJson = tmpResp.r
                try {
                    obj = gson.fromJson(
                        GetPackJsonResponse::class.java,
                        respJson as String
                    ) as BaseResponse?

                    // The response may carry the user's token, so its body is not written to the log.
                    Analytics.track(Log.d(TAG, "[SERVER]raw resp: <hidden>"))
                } catch (e: Exception) { //parser error
                    err = "parse error"
                    Log.d(TAG, err)

                    val numAttempts = ra.attempts
                    // With attempts at 2, a parse failure resends with 1 and then with 0; at 0 it
                    // falls through to the auth check instead of resending.
                    if (numAttempts > 0) { //retry
                        ra = RequestAttempt.createAttempt(
                            ra.request,
                            ra.script,
                            numAttempts - 1
                        )
                        tries++
                        retry = true
                        continue
                    }
                }
            } else { //error
                Log.d(TAG, err)
                val numAttempts = ra.attempts
                if (numAttempts > 0) {
                    //retry
                    ra = RequestAttempt.createAttempt(
                        ra.request,
                        ra.script,
                        numAttempts - 1
                    )
                    tries++
                    retry = true
                    continue
                }
            }

            // Rejected token: drop it, log in again and resend with the fresh token
            if (obj != null && obj.error == "auth" && ra.attempts >= 0) {
                // Only the token belonging to the current login type is blanked before relogin.
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    SessionManager.session.accessToken = ""
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    SessionManager.session.serverToken = ""
                }
                err = "user token error"
                tries++
                SessionManager.relogin()
                retry = true

                // An auth retry spends one attempt and is taken until attempts go below zero, so
                // repeated "auth" responses end the loop once the attempts run out.
                ra = RequestAttempt.createAttempt(
                    ra.request,
                    ra.script,
                    ra.attempts - 1
                )
                // Fresh tokens go into the new attempt's request, which the next pass serializes;
                // the field for the current login type is set and the other one is nulled.
                val request = ra.request
                if (SessionManager.loginType == LoginType.FACEBOOK) {
                    request.user?.access_token = SessionManager.session.accessToken
                    request.user?.minotec_token = null
                } else if (SessionManager.loginType == LoginType.GOOGLE) {
                    request.user?.minotec_token = SessionManager.session.serverToken
                    request.user?.access_token = null
                }
                continue
            }
        }

        /**
         * If the last pass ended in error, an empty response parsed from "{}" is returned in its
         * place, and err is passed to AppLog.setError with "system".
         */
        if (err != "") {
            obj = gson.fromJson(GetPackJsonResponse::class.java, "{}") as BaseResponse?
            AppLog.setError(
                obj,
                "null cannot be cast to non-null type com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse",
                "system",
                err
            )
        }
        /**
         * user_state is copied only for a logged-in session, and a missing bfbonus or gal_pieces
         * becomes 0.
         */
        if (obj?.user_state != null) {
            if (SessionManager.loginType != LoginType.NONE) {
                SessionManager.session.bfBonus = obj.user_state?.bfbonus ?: 0
                SessionManager.session.galPieces = obj.user_state?.gal_pieces ?: 0
            }
        }
        if (obj?.user != null) {
            // For Google logins, the minotec_token in the reply's user block replaces the stored
            // server token, and the access token is cleared.
            if (SessionManager.loginType == LoginType.GOOGLE) {
                SessionManager.session.serverToken = obj.user?.minotec_token
                SessionManager.session.accessToken = null
            }
        }

        return obj as GetPackJsonResponse
    }

    fun loadBitmap(url: String): HttpResult<Bitmap?> {
        if (url.indexOf("file://") == -1) {
            //site
            val raw = rawGet(true, url, null)
            val resp = raw.data as ByteArray?
            val httpCode = raw.code
            // The HTTP code is passed through even when no bytes came back, so callers can see why
            // the bitmap is null.
            if (resp == null) {
                return HttpResult(httpCode, null)
            } else {
                // Downloaded bytes pass through ViewUtils.decode before BitmapFactory;
                // decodeByteArray gives null for data it cannot read, which is still paired with
                // the HTTP code.
                val ba = ViewUtils.decode(resp)
                return HttpResult(httpCode, BitmapFactory.decodeByteArray(ba, 0, ba.size))
            }
        } else {
            //local
            val mediaFile = File(url.replace("file://", "/"))
            if (mediaFile.exists() && mediaFile.isFile()) {
                val bitmap: Bitmap?
                // .enc files hold encoded image bytes
                if (url.indexOf(".enc") != -1) {
                    val input = FileInputStream(mediaFile)
                    val ba = ViewUtils.decode(e0_2.d(input))
                    bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.size)
                } else {
                    bitmap = BitmapFactory.decodeFile(mediaFile.absolutePath)
                }
                // An existing file yields 200 even when decoding produced a null bitmap.
                return HttpResult(HttpURLConnection.HTTP_OK, bitmap)
            } else {
                // A missing path or a directory yields 204 with no bitmap.
                return HttpResult(HttpURLConnection.HTTP_NO_CONTENT, null)
            }
        }
    }
}
