/*
 * Wraps the Google User Messaging Platform consent flow as suspend functions and keeps the result
 * in the shared data field. getConsentStatus must run first, because it creates the Gdpr record;
 * loadForm and showForm only write through data, so they store nothing while it is null. Each call
 * turns a callback API into a suspend call with a new Suspender, which the success callback
 * resolves and the error callback cancels. The admobEnabled flag is worked out again from the
 * stored IAB TCF strings after the status request and after a form closes.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.minotec.net.puzzleplus.misc.Suspender
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object GdprManager {

  var data: Gdpr? = null

  class Gdpr(val consentStatus: Int, val formAvailable: Boolean) {
    var admobEnabled = false
    var form: ConsentForm? = null
  }

  /**
   * Returns true only when the TCF purpose consent string starts with '1', as in "1101", and the
   * vendor consent string is not exactly "0". An empty purpose string gives false.
   */
  fun admobEnabled(activity: Activity): Boolean {
    val prefs = "${activity.applicationContext.packageName}_preferences"
    val sp = activity.applicationContext.getSharedPreferences(prefs, Context.MODE_PRIVATE)
    val purposeConsents = sp.getString("IABTCF_PurposeConsents", "") ?: return false
    val vendorConsents = sp.getString("IABTCF_VendorConsents", "") ?: return false
    return purposeConsents.isNotEmpty() && purposeConsents[0] == '1' && vendorConsents != "0"
  }

  suspend fun getConsentStatus(activity: Activity) {
    val suspender = Suspender<Any?>()
    val deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        .run {
          for (i in 0..2) {
            try {
              return@run MessageDigest.getInstance("MD5")
                  .run {
                    update(toByteArray())
                    String.format("%032X", BigInteger(1, digest()))
                  }
            } catch (ignore: NoSuchAlgorithmException) {
            } catch (ignore: ArithmeticException) {
              return@run null
            }
          }
          null
        }

    UserMessagingPlatform
        .getConsentInformation(activity)
        .run {
          val params = ConsentRequestParameters.Builder()
              .setTagForUnderAgeOfConsent(false)
              .build()
          requestConsentInfoUpdate(activity, params, {
            suspender.setResult(consentStatus)
          }, { formError ->
            println("~gdpr status error:${formError.message}")
            suspender.cancel()
          })
          // If no Int status comes back, data keeps its previous value.
          val status = suspender.waitForResult() as Int?
          if (status != null) {
            data = Gdpr(status, isConsentFormAvailable)
            data?.admobEnabled = admobEnabled(activity)
          }
        }

  }

  suspend fun loadForm(context: Context) {
    val suspender = Suspender<Any?>()
    UserMessagingPlatform.loadConsentForm(context, { consentForm ->
      suspender.result = consentForm
      suspender.resolved = true
    }, {
      suspender.cancel()
    })
    data?.form = suspender.waitForResult() as ConsentForm?
  }

  suspend fun showForm(activity: Activity): Boolean {
    val suspender = Suspender<Any?>()
    // With no loaded form the result is false at once. Otherwise it becomes true only when the
    // form's close callback fires.
    data?.form?.show(activity) {
      suspender.setResult(true)
    } ?: suspender.setResult(false)
    suspender.waitForResult()
    // The user may have changed consent in the form, so the flag is read again.
    data?.admobEnabled = admobEnabled(activity)
    return suspender.result as Boolean? ?: false
  }

}
