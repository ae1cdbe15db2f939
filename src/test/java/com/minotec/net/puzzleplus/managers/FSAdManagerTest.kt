/*
 * Tests FSAdManager's interstitial and rewarded-video flows on Robolectric, with results reached
 * by idling the main looper. FSAdManager keeps its ads in shared fields, so each test first clears
 * both ads. skipInterstitial and rewardedListener are set by the tests themselves and keep their
 * last values afterwards.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FSAdManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun reset() {
        FSAdManager.interstitial = null
        FSAdManager.video = null
    }

    @Test
    fun anInterstitialIsSkippedForAPremiumOrOfflineUserAndShownOtherwise() {
        val results = mutableListOf<Boolean?>()
        // With skipInterstitial on, preloading leaves no ad, and loadAndShow reports false.
        FSAdManager.skipInterstitial = true
        FSAdManager.preloadInterstitial(activity)
        idle()
        FSAdManager.loadAndShow(activity) { results += it }
        assertNull(FSAdManager.interstitial)

        FSAdManager.skipInterstitial = false
        FSAdManager.preloadInterstitial(activity)
        idle()
        assertNotNull(FSAdManager.interstitial)
        FSAdManager.loadAndShow(activity) { results += it }
        idle()
        // false comes from the skipped call and true from the shown ad, in that order.
        assertEquals(listOf<Boolean?>(false, true), results)
    }

    @Test
    fun aVideoThatEarnsItsRewardReportsItAndOneDismissedEarlyDoesNot() {
        val heard = mutableListOf<Boolean>()
        FSAdManager.rewardedListener = object : FSAdManager.RewardedListener {
            override fun onRewarded(res: Boolean) { heard += res }
            override fun onError(error: AdError?) {}
            override fun onVideoLoaded() {}
        }
        FSAdManager.preloadVideo(activity)
        idle()
        // Showing this first video must report true through rewardedListener.
        FSAdManager.video!!.show(activity, FSAdManager::onAdDidntEarnReward)
        idle()

        FSAdManager.preloadVideo(activity)
        idle()
        // the user closes the video before the reward: the host reports only the dismissal
        FSAdManager.video!!.fullScreenContentCallback!!.onAdDismissedFullScreenContent()

        // The earned reward is reported first, then the early dismissal reports false.
        assertEquals(listOf(true, false), heard)
        // After the dismissal, the shared video field is empty again.
        assertNull(FSAdManager.video)
    }
}
