/*
 * Runs NetworkManager's calls against a GameServerStub on loopback, one endpoint family per test.
 * Before each test a new server starts, its baseUrl goes into the puzzleplus.server system
 * property, and AppData is created if the process has none yet. After each test the property is
 * cleared and the server stopped. Results are judged by their error field: null on success,
 * "system" for a failing or stopped server, and "auth" when the server keeps refusing the session.
 */
package com.minotec.net.puzzleplus.managers.networking

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.GameServerStub

/** Every endpoint family through NetworkManager, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

    private lateinit var server: GameServerStub

    @Before
    fun startServer() {
        // A new server for every test, so state such as gallery pieces or feedback never carries
        // over from another test.
        server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        // Only the first test in the process creates AppData; later tests reuse that instance as
        // it is.
        if (!AppData.isInitialized) AppData("en", true, false, false, null, false, true, 0L, AppData.Version("1", "2", "3"))
    }

    @After
    fun stopServer() {
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    @Test
    fun categoriesPacksAndPackInfo() = runTest {
        val cats = NetworkManager.getNewCats(listOf("~all"), emptyList())
        assertNull(cats.error)
        // single fails unless exactly one returned category has the requested ~all type.
        val all = cats.cats.single { it.cat_type == "~all" }
        assertTrue(all.items.isNotEmpty())

        val packs = NetworkManager.getPacks("~all", 10, 0, "")
        assertNull(packs.error)
        val pack = packs.packs.first()
        assertTrue(pack.imgs.isNotEmpty())

        // The pack id comes from the live list, so the info and JSON calls ask about a pack the
        // server really has.
        val info = NetworkManager.getUserPackJSON(pack.id)
        assertNull(info.error)
        assertNotNull(NetworkManager.getPackJSON(pack.id))
        // An unknown pack id comes back as an answer with error set, not as an exception.
        assertNotNull(NetworkManager.getPack("no-such-pack", false).error)
    }

    @Test
    fun searchFindsPacksByNameAndRecommendationsAnswer() = runTest {
        // The query is a real pack name taken from the server's own list, so the match does not
        // rest on fixed data.
        val name = NetworkManager.getPacks("~all", 10, 0, "").packs.first().name
        val found = NetworkManager.searchPacks(null, name, 20, 0, null)
        assertNull(found.error)
        assertTrue(found.packs.any { it.name == name })
        // A query that matches nothing gives an empty list, not an error.
        assertTrue(NetworkManager.searchPacks(null, "zzz-nothing", 20, 0, null).packs.isEmpty())
        assertNull(NetworkManager.getRecomms(emptyList(), false, 0).error)
    }

    @Test
    fun blitzFinishEntersTheBoard() = runTest {
        val blitz = NetworkManager.getBlitzData()
        assertNull(blitz.error)
        // The same blitz id is used for the start, the finish and the table.
        val blitzId = blitz.blitz_data!!.blitz_id
        val game = NetworkManager.startBlitz(blitzId)
        assertNull(game.error)
        // The finish passes the game id that startBlitz returned, if any, and a time of 42.5.
        val finish = NetworkManager.finishBlitz(42.5f, blitzId, game.played_now?.game_id)
        assertNull(finish.error)
        val board = NetworkManager.getBlitzTable(blitzId)
        // Some row on some board must carry exactly the 42.5 that was sent.
        assertTrue(board.boards!!.any { b -> b.board.any { it.time == 42.5f } })
    }

    @Test
    fun notificationsFeedbackAndToken() = runTest {
        val notes = NetworkManager.getNotificationList()
        assertNull(notes.error)
        assertTrue(notes.notifications.isNotEmpty())

        // Both fields go in already URL-encoded; the server's record must contain the message in
        // its decoded form.
        assertNull(NetworkManager.sendFeedback("a%40b.c", java.net.URLEncoder.encode("the pieces are great", "UTF-8"), null).error)
        assertTrue(server.feedbackReceived().single().contains("the pieces are great"))

        // A Google-side token for account gp_7 is exchanged; success means a minotec_token in the
        // returned user.
        val token = NetworkManager.fetchMinotecToken("gp_7", "google-token")
        assertNull(token.error)
        assertNotNull(token.user?.minotec_token)
    }

    @Test
    fun galleryPiecesAddUpAndOnlyAKnownImageIsMarked() = runTest {
        // Pieces add up on the server side: 5, then 3 more, gives 8.
        assertEquals(5, NetworkManager.fetchGalPieces(5, null).user_state!!.gal_pieces)
        assertEquals(8, NetworkManager.fetchGalPieces(3, null).user_state!!.gal_pieces)
        // The first id is known to the server and is marked without error; the second is unknown
        // and comes back with an error.
        assertNull(NetworkManager.markGalImage("spec/gal_base/0000")!!.error)
        assertNotNull(NetworkManager.markGalImage("spec/none")!!.error)
        assertNotNull(NetworkManager.getGalleryMsgId(1).message)
    }

    @Test
    fun aPackImageNotDownloadedLoadsFromTheContentHost() = runTest {
        // Storage must be initialized before loadEnc can look for local files.
        com.minotec.net.puzzleplus.managers.DownloadManager.initStorage(org.robolectric.RuntimeEnvironment.getApplication())
        // p1/0000 is on the content host, so its data arrives; p9/0000 is not, so data is null.
        assertNotNull(NetworkManager.loadEnc("p1/0000", 1).data)
        assertNull(NetworkManager.loadEnc("p9/0000", 1).data)
    }

    @Test
    fun aServerErrorOrAnUnreachableServerGivesSystemError() = runTest {
        // While failing, the server answers with errors; after stop, nothing listens at all. Both
        // cases surface as "system".
        server.setFailing(true)
        assertEquals("system", NetworkManager.getNewCats(listOf("~all"), emptyList()).error)
        server.stop()
        assertEquals("system", NetworkManager.getPacks("~all", 10, 0, "").error)
    }

    @Test
    fun anExpiredTokenAnswerIsRefreshedAndTheRequestRetried() = runTest {
        // The flag makes the next answer look like an expired token; the manager must refresh,
        // retry so the request succeeds, and clear the flag.
        NetworkManager.emulateTokenExpire = true
        val cats = NetworkManager.getNewCats(listOf("~all"), emptyList())
        assertNull(cats.error)
        assertFalse(NetworkManager.emulateTokenExpire)
    }

    @Test
    fun aServerThatKeepsRefusingTheSessionEndsTheRetries() = runTest {
        // A server that refuses every session makes the retries end with "auth" instead of looping
        // forever.
        server.setRefusingAuth(true)
        assertEquals("auth", NetworkManager.getNewCats(listOf("~all"), emptyList()).error)
    }
}
