/*
 * Drives AuthManager's Google and Facebook logins on Robolectric against GameServerStub. The test
 * plays the platform's part: it feeds Google sign-in results through onActivityResult and seeds
 * the Facebook SDK's saved session. AuthManager is a shared object, so its state crosses tests,
 * and each teardown cancels a sign-in and refreshes so no login is left behind. Logins run as
 * GlobalScope coroutines on IO, while the test thread idles the main looper so that the flow's
 * main-thread steps can run.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.GameServerStub

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {

    private lateinit var server: GameServerStub

    @Before
    fun start() {
        server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        // AppData is constructed only when it is not yet initialized, so a later test in the same
        // process keeps the first instance.
        if (!AppData.isInitialized) AppData("en", true, false, false, null, false, true, 0L, null)
    }

    @After
    fun stop() {
        // back to no login, as a sign-in screen closed without a result leaves it, for later tests
        AuthManager.onActivityResult(9001, Activity.RESULT_CANCELED, null)
        // This runs after the cancelled result above, with the same request code that the tests
        // use to hand in sign-in results.
        runBlocking { AuthManager.refreshToken() }
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    @Test
    fun aGoogleSignInHandedInReachesValidAuthAndARefusedTokenIsRenewed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertFalse(AuthManager.hasValidAuth)

        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val login = GlobalScope.async(Dispatchers.IO) { AuthManager.loginGoogle(activity) }
        // Ten rounds of idling let the login run up to the point where it waits, before the result
        // is handed in.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // The host hands back the sign-in screen's result: the signed-in account.
        val account = GoogleSignInAccount.zaa("1234", "google-id-token", "ann@example.org", "Ann", null, null, null,
            Long.MAX_VALUE / 1000, "ann", HashSet())
        AuthManager.onActivityResult(9001, Activity.RESULT_OK, signInResult(account))
        while (!login.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        assertEquals(AuthManager.LoginType.GOOGLE, AuthManager.loginType)
        // The id is "gp_" followed by the account id "1234" given to zaa.
        assertEquals("gp_1234", AuthManager.accountId())
        // The !! also requires the login to have stored an access token; the fetch exchanges that
        // token for the server token asserted below.
        runBlocking(Dispatchers.IO) { NetworkManager.fetchMinotecToken(AuthManager.accountId(), AuthManager.profile.access_token!!) }
        assertTrue(AuthManager.profile.minotec_token!!.isNotEmpty())
        assertTrue(AuthManager.hasValidAuth)

        // The server refuses the token once: it is cleared, the login runs again (the host hands
        // back the same account) and the request is resent with the new server token.
        server.setTokenExpired(true)
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val cats = GlobalScope.async(Dispatchers.IO) { NetworkManager.getNewCats(listOf("~all"), emptyList()) }
        while (!cats.isCompleted) {
            // The result is handed in on every round, because the test cannot see when the renewed
            // login starts waiting for it.
            AuthManager.onActivityResult(9001, Activity.RESULT_OK, signInResult(account))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A null error means the resend carrying the renewed token succeeded after the refusal.
        assertEquals(null, cats.getCompleted().error)
        assertTrue(AuthManager.profile.minotec_token!!.isNotEmpty())
    }

    @Test
    fun aSavedFacebookSessionIsRestoredWithoutADialogAndItsTokenIsAccepted() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The host's part: the SDK's start (its init provider) and the session it kept from an
        // earlier login.
        FacebookSdk.sdkInitialize(activity.applicationContext)
        // "777" is the user id of the session that the login restores.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "777",
            null, null, null, null, null, null, null))
        com.facebook.Profile.setCurrentProfile(com.facebook.Profile("777", "Bo", null, "Lee", "Bo Lee", null))

        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val login = GlobalScope.async(Dispatchers.IO) { AuthManager.loginFacebook(activity) }
        // The loop waits at most 300 rounds (about 3 s of sleep), so a stuck login fails on the
        // assert below instead of hanging the run.
        for (i in 0 until 300) { if (login.isCompleted) break; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue("the login ends", login.isCompleted)

        assertEquals(AuthManager.LoginType.FACEBOOK, AuthManager.loginType)
        // The id is "fb_" followed by the session's user id "777".
        assertEquals("fb_777", AuthManager.accountId())
        assertTrue(AuthManager.hasValidAuth)
        val cats = runBlocking(Dispatchers.IO) { NetworkManager.getNewCats(listOf("~all"), emptyList()) }
        assertEquals(null, cats.error)
        // a refresh that keeps failing (the SDK lost its session) ends, and the session stays
        AccessToken.setCurrentAccessToken(null)
        runBlocking { AuthManager.refreshToken() }
        // The failed refresh leaves loginType unchanged.
        assertEquals(AuthManager.LoginType.FACEBOOK, AuthManager.loginType)
    }

    /**
     * Builds the result intent with the status and the account under the keys that the sign-in
     * result is read from.
     */
    private fun signInResult(account: GoogleSignInAccount) =
        Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
}
