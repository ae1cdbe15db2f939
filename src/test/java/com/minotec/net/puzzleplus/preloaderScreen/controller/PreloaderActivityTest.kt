/*
 * Drives PreloaderActivity under Robolectric from its starting intent until it starts
 * SelectorActivity, then checks what that start left behind: app data, database, premium state,
 * downloaded packs, the restored login and the tab a link opens. start gives each test a new
 * GameServerStub and an empty AppData singleton, and stop undoes the login, premium, consent and
 * GDPR state. startAndAwaitSelector is the core: it idles the main looper in 10 ms steps, watches
 * for the selector intent and from pass 21 on runs the test's host action. startFromLink then
 * builds the real SelectorActivity from that captured intent.
 */
package com.minotec.net.puzzleplus.preloaderScreen.controller

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.BlitzFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GameServerStub

/** The start, from the launcher intent to the hand-over to the selector. */
@RunWith(RobolectricTestRunner::class)
class PreloaderActivityTest {

    private lateinit var server: GameServerStub
    /**
     * Holds the last intent the preloader started; it is only a selector intent once
     * startAndAwaitSelector has returned.
     */
    private var selectorIntent: Intent? = null
    /**
     * app and prefs are getters, so they read the current application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The file a test writes last_login_type and the premium cache to before the start reads them.
     */
    private val prefs get() = app.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)

    @Before
    fun start() {
        // Each test gets its own server, and its baseUrl is set in puzzleplus.server before the
        // preloader makes any request.
        server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        // Each start sets up its own app data, as a fresh process does.
        AppData::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The host can't run Firebase Sessions' background service: binding to it fails, as where
        // the system refuses it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        // A device has an ANDROID_ID (the consent request reads it); Robolectric's has none until one is set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
    }

    @After
    fun stop() {
        // Cancels any Google sign-in a test left waiting, with the same request code 9001 the
        // Google test answers, before refreshing the token.
        AuthManager.onActivityResult(9001, Activity.RESULT_CANCELED, null)
        runBlocking { AuthManager.refreshToken() }
        // Premium and GDPR state live in singletons, so they are reset by hand for the next test.
        PremiumManager.premiumData = null
        // The consent test sets REQUIRED on the app's ConsentInformation, which later tests would
        // otherwise inherit.
        UserMessagingPlatform.getConsentInformation(app).setConsentStatusForTest(ConsentInformation.ConsentStatus.NOT_REQUIRED)
        GdprManager.data = null
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    @Test
    fun theLauncherIntentReachesTheSelectorWithTheAppSetUp() {
        // Active and auto-renewing, with an expiry of Long.MAX_VALUE, so the cached subscription
        // cannot lapse while the test runs.
        val cached = "{\"active\":true,\"autoRenewing\":true,\"startTimeMillis\":1,\"expiryTimeMillis\":${Long.MAX_VALUE}}"
        prefs.edit().putString("sprefs_premium_cache", cached).commit()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The manifest's launcher entry must be PreloaderActivity itself.
        assertEquals(PreloaderActivity::class.java.name, launcher.component!!.className)

        val preloader = startAndAwaitSelector(launcher)

        assertTrue(AppData.instance.online)
        assertNotNull(JigsawDatabase.instance)
        // A fresh database has no saves, so the history counts as empty.
        assertTrue(AppData.instance.isHistoryEmpty)
        // no sign-in: the premium state comes from the cache the last session left
        assertTrue(PremiumManager.premiumData!!.isPremium())
        // The start sets up the download structure, including its ~downloaded entry.
        assertTrue(DownloadManager.dPacksStructure.any { it.id == "~downloaded" })
        // The preloader finishes itself once it has handed over to the selector.
        assertTrue(preloader.isFinishing)
    }

    @Test
    fun aFacebookSessionIsRestoredAtTheStart() {
        // Type 1 picks the Facebook restore, as the FACEBOOK check below confirms.
        prefs.edit().putInt("last_login_type", 1).commit()
        // The host's part: the SDK's start and the session it kept from the last login.
        FacebookSdk.sdkInitialize(app)
        // The token's user id 777 is what comes back as the account id fb_777.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "777",
            null, null, null, null, null, null, null))
        com.facebook.Profile.setCurrentProfile(com.facebook.Profile("777", "Bo", null, "Lee", "Bo Lee", null))

        startAndAwaitSelector(Intent(Intent.ACTION_MAIN))

        assertEquals(AuthManager.LoginType.FACEBOOK, AuthManager.loginType)
        assertEquals("fb_777", AuthManager.accountId())
        // Clearing the token keeps this Facebook session out of later tests.
        AccessToken.setCurrentAccessToken(null)
    }

    @Test
    fun aGoogleSessionIsRestoredAtTheStart() {
        // Type 2 picks the Google restore.
        prefs.edit().putInt("last_login_type", 2).commit()
        // An account with id 1234 and an expiry of Long.MAX_VALUE / 1000 seconds, so it never
        // counts as expired; the id comes back as gp_1234.
        val account = GoogleSignInAccount.zaa("1234", "google-id-token", "ann@example.org", "Ann", null, null, null,
            Long.MAX_VALUE / 1000, "ann", HashSet())
        // A success status and the account under the extras the sign-in result is read from.
        val data = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
        // The host hands the sign-in screen's result back to the preloader, whose start waits for it.
        startAndAwaitSelector(Intent(Intent.ACTION_MAIN)) { it.onActivityResult(9001, Activity.RESULT_OK, data) }

        assertEquals(AuthManager.LoginType.GOOGLE, AuthManager.loginType)
        assertEquals("gp_1234", AuthManager.accountId())
    }

    @Test
    fun withNoNetworkTheOfflineStartStillReachesTheSelector() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the start must take its offline path.
        shadowOf(cm).setActiveNetworkInfo(null)

        val preloader = startAndAwaitSelector(Intent(Intent.ACTION_MAIN))

        assertFalse(AppData.instance.online)
        // Offline, no advertising id is fetched, so idfa stays null.
        assertEquals(null, AppData.instance.idfa)
        assertTrue(preloader.isFinishing)
    }

    @Test
    fun consentRequiredByThePlatformGivesTheSelectorsMenuItsPrivacyRow() {
        // Set before the start, so the consent check during the start sees REQUIRED.
        UserMessagingPlatform.getConsentInformation(app).setConsentStatusForTest(ConsentInformation.ConsentStatus.REQUIRED)
        val tabs = startFromLink(null)
        // The menu button is clicked only once the home tab's view exists.
        awaitMain { tabs.categoriesTab.view }.findViewById<View>(R.id.menu_btn)!!.performClick()
        val rows = ((tabs.rootView.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu)!!).tab1 as ListDrawerMenu).list
        // The privacy row is the list's child at index 5; awaitMain waits until the list has laid
        // that many rows out.
        val privacy = awaitMain { rows.getChildAt(5)?.findViewById<TextView>(R.id.text) }
        assertEquals(app.getString(R.string.selector_menu_gdpr), privacy.text)
    }

    @Test
    fun aPackLinkOpensThatPacksPreview() {
        val tabs = startFromLink("p2/0")
        // Waits until the second tab is a PacksFragment whose preview has pack data; the link p2/0
        // names pack p2.
        val preview = awaitMain { (tabs.secondTab as? PacksFragment)?.packPreview?.takeIf { it.state?.packData != null } }
        // The link also switches the pager to the packs tab.
        assertEquals(TabsPager.Tab.PACKS, tabs.currentTab)
        assertEquals("Forest Paths", preview.view.findViewById<TextView>(R.id.name)!!.text)
        assertTrue(preview.isShown)
    }

    @Test
    fun aBlitzLinkOpensTheBlitzTabWithTheContest() {
        val tabs = startFromLink("blitz")
        val table = awaitMain { (tabs.secondTab as? BlitzFragment)?.view?.findViewById<ListView>(R.id.table_list)?.adapter }
        assertEquals(TabsPager.Tab.BLITZ, tabs.currentTab)
        // The table has rows and the contest is still running.
        assertTrue(table.count > 0 && AppData.instance.blitzData!!.ends_in > 0)
    }

    /** Starts the app from the tapped link puzzleplus://link/[path] (null: the launcher); the host starts the selector the preloader asks for. */
    private fun startFromLink(path: String?): TabsPager {
        // Registers Picasso's provider as an installed app would, so image loading in the selector
        // finds its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The scheme comes from resources, so the link matches what the manifest declares.
        val scheme = app.getString(R.string.app_link_scheme)
        startAndAwaitSelector(if (path == null) Intent(Intent.ACTION_MAIN)
            else Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://link/$path")).setClass(app, PreloaderActivity::class.java))
        // The selector is built from the captured intent, so it sees the link the preloader passed
        // on.
        return Robolectric.buildActivity(SelectorActivity::class.java, selectorIntent).setup().get().findViewById(R.id.tabs)!!
    }

    private fun <T> awaitMain(get: () -> T?): T {
        // At most 2000 passes of at least 10 ms each, about 20 s, before the test fails.
        for (i in 0 until 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("not reached in time")
    }

    /** Runs the main looper until the preloader starts the selector, doing the [host]'s part meanwhile. */
    private fun startAndAwaitSelector(intent: Intent, host: (PreloaderActivity) -> Unit = {}): PreloaderActivity {
        // setup runs the activity through create, start and resume before the polling begins.
        val preloader = Robolectric.buildActivity(PreloaderActivity::class.java, intent).setup().get()
        for (i in 0 until 1500) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so it is stored on every pass;
            // intents for other activities are passed over.
            val started = shadowOf(preloader).nextStartedActivity
            selectorIntent = started
            if (started?.component?.className == SelectorActivity::class.java.name) return preloader
            // Passes 0 to 20, about 200 ms, run without the host action, so the preloader's start
            // is under way first.
            if (i > 20) host(preloader)
            Thread.sleep(10)
        }
        throw AssertionError("the start did not hand over to the selector")
    }
}
