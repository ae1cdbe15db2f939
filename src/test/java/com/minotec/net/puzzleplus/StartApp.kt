package com.minotec.net.puzzleplus

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GameServerStub

/**
 * Starts the app as its users do, with Robolectric as the host: the server stand-in runs, the
 * launcher intent opens the preloader, the main looper runs until the start hands over to the
 * selector, and the screens reached and the home tab's rows are printed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dpuzzleplus.link=puzzleplus://link/...]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Port 0 lets the system pick a free port; baseUrl() carries the port it picked.
        val server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        // Firebase Sessions' background service can't run here: the host refuses to bind it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        // and starts the image library's content provider, as the system does for the app
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // A device has an ANDROID_ID (the consent request reads it); Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")

        // An optional app link (-Dpuzzleplus.link=puzzleplus://link/...) starts the app as a tapped link does.
        val link = System.getProperty("puzzleplus.link")
        // With no link, the manifest's launcher intent is used. The !! fails if the package
        // declares no launcher activity.
        val launcher = if (link == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, PreloaderActivity::class.java)
        val preloader = Robolectric.buildActivity(PreloaderActivity::class.java, launcher).setup().get()
        println("screen: ${preloader.javaClass.simpleName}")
        // nextStartedActivity stays null until the preloader starts its next screen. Reading it
        // removes the intent, so it is read only until one arrives.
        val next = loopUntil { shadowOf(preloader).nextStartedActivity }
        // The host starts the activity the preloader asked for.
        val selector = Robolectric.buildActivity(SelectorActivity::class.java, next).setup().get()
        println("screen: ${selector.javaClass.simpleName} (preloader finished: ${preloader.isFinishing})")
        // A null anywhere along this chain means the tab is not built or filled yet, and the loop
        // runs the looper again.
        val rows = loopUntil { selector.findViewById<TabsPager>(R.id.tabs)?.categoriesTab?.adapter?.rows }
        println("home tab:")
        rows.forEach { row ->
            when (row) {
                is CatsAdapter.HeaderRow -> println("  ${row.text}")
                is CatsAdapter.ItemsRow -> println("    " + row.items.joinToString(", ") {
                    when (it) {
                        is CatsAdapter.PackItem -> it.name
                        is CatsAdapter.TabItem -> "[${it.name}]"
                        is CatsAdapter.SaveItem -> "(save ${it.save.imgId})"
                        else -> "(${it.javaClass.simpleName})"
                    }
                })
            }
        }
        if (link != null) {
            // There is no condition to wait on for the link's tab, so a fixed 100 rounds (about a
            // second of sleeps) let the tab switch happen.
            repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            val pager = selector.findViewById<TabsPager>(R.id.tabs)!!
            println("link $link opened tab ${pager.currentItem}")
        }
        server.stop()
    }

    private fun <T> loopUntil(get: () -> T?): T {
        // 2000 rounds of 10 ms sleeps give up after about 20 seconds plus the looper's work.
        for (i in 0 until 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        // assertNotNull on null always throws, so the cast to Nothing is never reached.
        return assertNotNull("nothing reached", null) as Nothing
    }
}
