/*
 * Tests AppFirebaseMessagingService by handing it RECEIVE intents that carry a JSON extra, and
 * reads the posted notifications from the notification manager's Robolectric shadow. Each test
 * starts its own GameServerStub, points the app at it through the puzzleplus.server property, and
 * sets up Picasso's provider before any message is delivered. The property is cleared after each
 * test, so later code does not reach a stopped server.
 */
package com.minotec.net.puzzleplus.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import server.GameServerStub

@RunWith(RobolectricTestRunner::class)
class AppFirebaseMessagingServiceTest {

    private lateinit var server: GameServerStub
    /**
     * This is a getter, so every read fetches the manager and the shadow again and sees
     * notifications posted since the last read.
     */
    private val manager
        get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications
        get() = shadowOf(manager).allNotifications

    @Before
    fun start() {
        server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        // the host's part: the provider that hands Picasso its context
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stop() {
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    /** Hands the service a message the way Firebase's receiver does. */
    private fun deliver(key: String, json: String) = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        .handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, json))

    @Test
    fun aPackUpdatePostsTheImageNotificationThatOpensThePack() {
        deliver("pack", """{"name":"Mountain Lakes","icon_url":"","url":null,"id":"p1"}""")
        // Waits at most 100 rounds, which is 5 s of real sleep and 10 s of looper time, for the
        // icon load to end in a notification.
        for (i in 0 until 100) {
            if (notifications.isNotEmpty()) break
            // Picasso's dispatcher batches its results on the clock that the main looper moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // single() fails on zero notifications and on more than one, so a duplicate post also
        // fails the test.
        val n = notifications.single()
        assertEquals("Mountain Lakes", n.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(n.getLargeIcon())
        assertNotNull(manager.getNotificationChannel(n.channelId))
        // The notification's link carries the id p1 from the message.
        assertEquals("puzzleplus://link/p1/0000", shadowOf(n.contentIntent).savedIntent.data.toString())
    }

    @Test
    fun aPackUpdateWithoutAPicturePostsNoneAndLeavesTheAppRunning() {
        // An empty object has no icon_url, so the test passes only if the service posts nothing
        // and does not throw.
        deliver("pack", "{}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aMessageOfAnUnknownKindPostsNone() {
        // Two unknown extra keys are tried in turn, each followed by idling, so a notification
        // posted late by the first is caught before the second is delivered.
        deliver("offer", """{"push_type":"sale"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.isEmpty())
        deliver("announce", """{"push_type":"sale"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.isEmpty())
    }
}
