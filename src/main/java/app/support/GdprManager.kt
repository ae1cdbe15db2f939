/*
 * Gathers ad-consent information through Google's User Messaging Platform and keeps it in the
 * shared consentState. getConsentStatus has to run first, because it creates the state that
 * loadForm fills with a consent form and that showForm reads to show that form. Each method turns
 * the platform's callbacks into a suspension by awaiting a Suspender that one of those callbacks
 * resolves. After a status refresh and after the form is dismissed, adsConsent is recomputed from
 * the IAB TCF strings in default shared preferences.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import puzzle.support.Suspender

object GdprManager {
    /**
     * status is the platform's consent status code and canRequest records canRequestAds at the
     * time of the update; form and adsConsent are filled in later.
     */
    class ConsentState(val status: Int, val canRequest: Boolean) {
        var form: ConsentForm? = null
        var adsConsent = false
    }

    var consentState: ConsentState? = null

    // IAB TCF strings: the first purpose must be granted and vendor consents must not be "0".
    fun hasStorageConsent(activity: Activity): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        // With the empty default, a missing key reads as "" and fails isNotEmpty; the elvis return
        // covers a key stored as null. Purposes "1101" with vendors "0110" passes, while purposes
        // "0101" fails on its first character.
        val purposes = prefs.getString("IABTCF_PurposeConsents", "") ?: return false
        val vendors = prefs.getString("IABTCF_VendorConsents", "") ?: return false
        return purposes.isNotEmpty() && purposes[0] == '1' && vendors != "0"
    }

    suspend fun getConsentStatus(
        activity: Activity,
    ) {
        val suspender = Suspender<Int>()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { suspender.resolve(consentInformation.consentStatus) },
            { suspender.resolve(null) }
        )
        // Null means the update failed, and consentState is then left unchanged, possibly still
        // null.
        val status = suspender.await()
        if (status != null) {
            val state = ConsentState(status, consentInformation.canRequestAds())
            consentState = state
            state.adsConsent = hasStorageConsent(activity)
        }
    }

    suspend fun loadForm(context: Context) {
        val suspender = Suspender<ConsentForm>()
        UserMessagingPlatform.loadConsentForm(
            context,
            { suspender.resolve(it) },
            { suspender.resolve(null) }
        )
        // The form is stored only when a state already exists; without one the load result is
        // never awaited.
        val state = consentState
        if (state != null) {
            state.form = suspender.await()
        }
    }

    suspend fun showForm(activity: Activity): Boolean {
        val suspender = Suspender<Boolean>()
        val form = consentState?.form
        if (form != null) {
            form.show(activity) {
                suspender.resolve(false)
            }
        } else {
            suspender.resolve(false)
        }
        // Resumes when the form is dismissed, or at once when no form was loaded; adsConsent is
        // then read again because the choices may have changed.
        suspender.await()
        val state = consentState
        if (state != null)
            state.adsConsent = hasStorageConsent(activity)
        return suspender.value ?: false
    }
}
