/*
 * Checks PremiumManager for a guest with no billing connection, and checks the PremiumData rules
 * for premium and on hold. In the guest case the manager is initialized, then a purchase and a
 * server check are tried; premiumData must stay null, and the purchase must fail with
 * ITEM_UNAVAILABLE. The data case builds PremiumData from two flags and two millisecond times set
 * around now.
 */
package com.minotec.net.puzzleplus.managers

import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumManagerTest {

    @Test
    fun aGuestWithoutBillingIsNotPremiumAndCannotBuy() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        // The suspending calls run on Dispatchers.IO, off the test's own thread, and runBlocking
        // waits for them to finish.
        runBlocking(Dispatchers.IO) { guestWithoutBilling(activity) }
    }

    private suspend fun guestWithoutBilling(activity: android.app.Activity) {
        PremiumManager.initialize(RuntimeEnvironment.getApplication())

        assertNull(PremiumManager.premiumData)
        // No product is available without billing, so launchBillingFlow2 answers ITEM_UNAVAILABLE
        // and does not throw.
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, PremiumManager.launchBillingFlow2(activity))
        // a guest with no purchase has nothing to check with the server
        assertNull(PremiumManager.fetchSubscriptionStatus())
        assertNull(PremiumManager.premiumData)
    }

    @Test
    fun aSubscriptionIsPremiumOnlyWhileActiveAndUnexpired() {
        val now = System.currentTimeMillis()
        // Both flags true and a window from now - 1000 to now + 60000 that covers now: premium.
        assertTrue(PremiumManager.PremiumData(true, true, now - 1000, now + 60_000).isPremium())
        // The same flags, but the window ended 60 s ago: not premium.
        assertFalse(PremiumManager.PremiumData(true, true, now - 120_000, now - 60_000).isPremium())
        // False flags fail even inside a window that covers now.
        assertFalse(PremiumManager.PremiumData(false, false, now - 1000, now + 60_000).isPremium())
        // True flags with a last time 1 ms before the first count as on hold.
        assertTrue(PremiumManager.PremiumData(true, true, now, now - 1).isOnHold())
    }
}
