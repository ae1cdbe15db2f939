/*
 * Runs DownloadManager's download, listing and removal of packs against GameServerStub on
 * Robolectric, with storage set up in the test application. The server serves pack p1 but not
 * no-such-pack. The tests assert right after downloadPack returns, so they expect all its
 * callbacks to have run by then.
 */
package com.minotec.net.puzzleplus.managers

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.GameServerStub

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    private lateinit var server: GameServerStub

    @Before
    fun start() {
        server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        if (!AppData.isInitialized) AppData("en", true, false, false, null, false, true, 0L, null)
        DownloadManager.initStorage(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() {
        System.clearProperty("puzzleplus.server")
        server.stop()
    }

    @Test
    fun aPackIsDownloadedWithRisingProgressListedAndRemoved() = runBlocking(Dispatchers.IO) {
        val progress = mutableListOf<Float>()
        var done = false
        var failed = false
        DownloadManager.downloadPack("p1", { progress += it }, { done = true }, { failed = true })

        assertTrue(done)
        assertFalse(failed)
        // A list equal to its sorted copy means the progress never fell.
        assertEquals(progress.sorted(), progress)
        // The last report must be exactly 1f, which marks a finished download.
        assertEquals(1f, progress.last())
        assertTrue(DownloadManager.isUidDownloaded("p1"))
        val json = DownloadManager.loadPackJson("p1")!!
        assertTrue(json.img.isNotEmpty())
        // File.length() is 0 for a missing file, so this checks that the first listed image exists
        // and has content.
        assertTrue(java.io.File(DownloadManager.getDownloadedPacks()["p1"], "${json.img[0].img_folder}/${json.img[0].img_name}").length() > 0)

        // The flag is set false by hand before the pack is cleared.
        DownloadManager.downloadingInProgress = false
        // The clear is launched as a child and joined, so it ends before the checks below.
        launch { DownloadManager.clearContent("p1") }.join()
        assertFalse(DownloadManager.getDownloadedPacks().containsKey("p1"))
        // Once the pack's folder is gone, loadPackJson returns null.
        assertNull(DownloadManager.loadPackJson("p1"))
    }

    @Test
    fun aDownloadOfAnUnknownPackReportsTheError() = runBlocking(Dispatchers.IO) {
        var failed = false
        DownloadManager.downloadPack("no-such-pack", {}, {}, { failed = true })
        assertTrue(failed)
        // A failed download must leave the pack unlisted.
        assertFalse(DownloadManager.isUidDownloaded("no-such-pack"))
    }
}
