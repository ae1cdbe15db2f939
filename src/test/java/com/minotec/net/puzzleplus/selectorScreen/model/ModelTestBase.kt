/*
 * Gives each model test the same environment and takes it down again afterwards. Before each test
 * it starts a GameServerStub, points the app at it through a system property, and installs online
 * AppData, a newly created database and rebuilt download categories. After each test it closes the
 * database, restores the earlier AppData, clears the property and stops the server. Subclasses
 * drive asynchronous models through awaitMain and next(). Both helpers pump the main looper from
 * the test thread instead of blocking it.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GameServerStub

/** The server stand-in, a fresh database and the app data the selector's models read. */
abstract class ModelTestBase {
    protected lateinit var server: GameServerStub
    protected val context = RuntimeEnvironment.getApplication()
    private var appData: AppData? = null

    @Before
    fun startServer() {
        server = GameServerStub.start(0)
        // The property is set from baseUrl() only after start, so the app's requests reach this
        // test's server.
        System.setProperty("puzzleplus.server", server.baseUrl())
        // The AppData held before the test is kept so stopServer can put it back. When none was
        // initialized, nothing is restored and the test's AppData stays in place.
        appData = if (AppData.isInitialized) AppData.instance else null
        setAppData(online = true)
        // Each test gets a new database, which is closed and cleared in stopServer, so stored rows
        // don't carry over between tests.
        JigsawDatabase.instance = JigsawDatabase.Factory.create(context)
        DownloadManager.initStorage(context)
        DownloadManager.rebuildCategories()
    }

    @After
    fun stopServer() {
        // The database is closed first and the reference cleared after, so the next test's
        // startServer installs its own.
        JigsawDatabase.instance?.close()
        JigsawDatabase.instance = null
        appData?.let { AppData.instance = it }
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    /**
     * This replaces AppData.instance outright, so a test can go offline partway through by calling
     * it with false.
     */
    protected fun setAppData(online: Boolean) {
        AppData.instance = AppData("en", online, false, false, null, false, false, 0L, null)
    }

    /**
     * Blocks until the save is stored on the IO dispatcher. The argument before "anon" is the part
     * of imgId before the first '/': "p1/0000" gives "p1", and an id with no '/' is used whole.
     */
    protected fun addSave(imgId: String, date: Long) = runBlocking(Dispatchers.IO) {
        JigsawDatabase.getInstance().puzzleDao.insertSave(Save(null, imgId, 1, false, date, 0.5f, null, 60L, imgId.substringBefore('/'), "anon"))
    }

    /** Runs the main looper until done() holds (the models answer there), at most 20 s. */
    protected fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // The limit is wall-clock time. Each round drains the main looper and then sleeps 10 ms so
        // that background threads can post their results.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // done() is checked once more after the loop, so a condition that became true on the last
        // round passes, and a timeout fails with this message.
        assertTrue("no answer in time", done())
    }

    /** The host's part of a Facebook login the SDK kept from an earlier start, then the app's login. */
    protected fun signInWithFacebook() {
        FacebookSdk.sdkInitialize(context)
        // The token carries user id 777 and the SDK's application id, so loginFacebook finds a
        // current token and profile.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "777",
            null, null, null, null, null, null, null))
        com.facebook.Profile.setCurrentProfile(com.facebook.Profile("777", "Bo", null, "Lee", "Bo Lee", null))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val login = GlobalScope.async(Dispatchers.IO) { AuthManager.loginFacebook(host) }
        awaitMain { login.isCompleted }
    }

    /** The next value the LiveData gets. */
    protected fun <T> next(data: LiveData<T>, start: () -> Unit): T {
        val got = mutableListOf<T>()
        val observer = androidx.lifecycle.Observer<T> { got += it }
        // Observing before start() is what catches the answer. A value the LiveData already held
        // is delivered at once and then dropped by clear(), so only a value set after start()
        // counts.
        data.observeForever(observer)
        got.clear()
        start()
        awaitMain { got.isNotEmpty() }
        data.removeObserver(observer)
        // Only the first value is returned, and later ones are ignored. If the model never
        // answers, awaitMain fails before this line.
        return got[0]
    }
}
