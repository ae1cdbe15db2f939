/*
 * Smoke-checks that FabricManager.init on the Robolectric application sets inited, after which a
 * Crashlytics log line and a Firebase Analytics event with a null bundle must both go through
 * without throwing.
 */
package com.minotec.net.puzzleplus.managers

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FabricManagerTest {

    @Test
    fun initStartsFirebaseAndLogsGoToCrashlytics() {
        FabricManager.init(RuntimeEnvironment.getApplication())
        assertTrue(FabricManager.inited)
        FabricManager.log("[test]started")
        FabricManager.firebaseAnalytics.logEvent("game_start", null)
    }
}
