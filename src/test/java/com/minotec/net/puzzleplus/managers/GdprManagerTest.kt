/*
 * Exercises GdprManager's consent flow and its ad gate under Robolectric. The consent calls
 * suspend while their callbacks arrive on the main looper. awaitOnMainLooper therefore runs each
 * call on Dispatchers.IO and keeps idling the main looper until the call completes, and only then
 * does the test read GdprManager.data. The ad gate is driven only through the IAB TCF strings that
 * the test writes into the app's default shared preferences file.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.google.android.ump.ConsentInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdprManagerTest {

    /**
     * Built but moved through no lifecycle step; it only serves as the Activity and Context
     * argument of the consent calls.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    /** Runs the suspending call off the main thread while the main looper delivers callbacks. */
    private fun <T> awaitOnMainLooper(block: suspend () -> T): T {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        // Blocking on the job here would stall the very looper that has to deliver its callbacks,
        // so the loop polls instead: each pass runs what is posted to the main looper, then sleeps
        // 10 ms.
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The job is complete at this point, so getCompleted either returns the block's result or
        // rethrows the exception the block failed with.
        return job.getCompleted()
    }

    @Test
    fun consentNotRequiredLeavesNoFormToShow() {
        // a device has an ANDROID_ID; Robolectric's has none until one is set
        android.provider.Settings.Secure.putString(activity.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        awaitOnMainLooper { GdprManager.getConsentStatus(activity) }
        // NOT_REQUIRED means there is no form, so loadForm has nothing to load and showForm must
        // answer false.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, GdprManager.data!!.consentStatus)
        assertFalse(GdprManager.data!!.formAvailable)
        awaitOnMainLooper { GdprManager.loadForm(activity) }
        assertFalse(awaitOnMainLooper { GdprManager.showForm(activity) })
    }

    @Test
    fun admobIsEnabledOnlyWithPurposeOneAndVendorConsent() {
        // "<package>_preferences" is the file that the default shared preferences use, which is
        // where TCF strings are kept.
        val prefs = activity.getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
        assertFalse(GdprManager.admobEnabled(activity))
        // Purpose string "1011" has '1' first and vendor string "01" is paired with it: the gate
        // opens.
        prefs.edit().putString("IABTCF_PurposeConsents", "1011").putString("IABTCF_VendorConsents", "01").commit()
        assertTrue(GdprManager.admobEnabled(activity))
        // Changing only the first purpose character to '0' closes the gate again, so purpose one
        // decides.
        prefs.edit().putString("IABTCF_PurposeConsents", "0111").commit()
        assertFalse(GdprManager.admobEnabled(activity))
        // Purpose "1" with vendor "0" stays closed: purpose one alone is not enough.
        prefs.edit().putString("IABTCF_PurposeConsents", "1").putString("IABTCF_VendorConsents", "0").commit()
        assertFalse(GdprManager.admobEnabled(activity))
    }
}
