/*
 * Tests the home rows, recommendations and history against a downloaded pack p1 and two saves.
 * Setup downloads p1 and adds the saves at times 1000 and 2000. Each test then waits on the main
 * looper until the model's asynchronous callback or flow delivers, and checks online and offline
 * results and history paging.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home rows, the recommendations tab and the history tab, from the server and the local saves. */
@RunWith(RobolectricTestRunner::class)
class StartTabModelTest : ModelTestBase() {

    @Before
    fun downloadAndPlay() {
        // Blocking until the download ends means every test sees p1 as downloaded before any save
        // is added.
        runBlocking(Dispatchers.IO) { DownloadManager.downloadPack("p1", {}, {}, {}) }
        addSave("p1/0000", 1000L)
        addSave("p3/0001", 2000L) // a pack that is not downloaded
    }

    private fun rows(): GetNewCatsResponse {
        var got: GetNewCatsResponse? = null
        StartTabModel().fetchData { got = it }
        // fetchData answers later through its callback, so this waits until got is set.
        awaitMain { got != null }
        return got!!
    }

    @Test
    fun homeRowsComeFromTheServerWithRecommendationsAndTheHistoryOfDownloadedPacks() {
        val cats = rows().cats
        assertEquals(listOf("~USER", "~all", "~recommend", "~theme", "~free", "~history"), cats.map { it.cat_type })
        assertEquals(6, cats[1].items.size)
        // recommended: other images carrying the tags of the saved ones
        assertTrue(cats[2].items.isNotEmpty() && cats[2].items.none { it.uid == "p1/0000" || it.uid == "p3/0001" })
        // Online, the history holds only saves of downloaded packs, so p3/0001 is left out.
        assertEquals(listOf("p1/0000"), cats.last().items.map { it.save!!.imgId })
    }

    @Test
    fun offlineTheHomeRowsAreTheDownloadedThemesAndTheWholeHistory() {
        setAppData(online = false)
        val cats = rows().cats
        assertEquals(listOf("~theme", "~history"), cats.map { it.cat_type })
        assertEquals(listOf("Nature"), cats[0].items.map { it.cat })
        // Offline, both saves appear, newest first: p3/0001 (2000) before p1/0000 (1000).
        assertEquals(listOf("p3/0001", "p1/0000"), cats[1].items.map { it.save!!.imgId })
    }

    @Test
    fun recommendationsAreTagPacksNamedByTheirTag() {
        val model = RecommModel()
        val packs = next(model.packs) { model.fetchData() }
        assertEquals(RecommModel.FetchStatus.READY, model.status)
        assertTrue(packs.isNotEmpty() && packs.all { it.id.startsWith("tagged/") && it.imgs.isNotEmpty() })
        assertTrue(packs.any { it.id == "tagged/cat" && it.name == "Cat" })
    }

    @Test
    fun historyIsListedNewestFirstInPagesAndSavesAreRemoved() {
        setAppData(online = false)
        // Saves 2..17 get times 2500..17500, all newer than the two setup saves. That makes 18
        // saves: 15 on the first page, 3 on the last.
        for (i in 2..17) addSave("p2/%04d".format(i), 1000L * i + 500)
        val model = HistoryModel()
        val first = next(model.saves) {}
        assertEquals(15, first.size)
        assertEquals((17 downTo 3).map { "p2/%04d".format(it) }, first.map { it.imgId })
        assertTrue(model.hasMoreData)

        val last = next(model.saves) { model.fetch(model.bunch + 1) }
        // The last page is p2/0002 (2500), then p3/0001 (2000), then p1/0000 (1000).
        assertEquals(listOf("p2/0002", "p3/0001", "p1/0000"), last.map { it.imgId })
        // the last page stops paging
        assertEquals(false, model.hasMoreData)

        var removed = false
        model.removeSaves(first.take(2)) { removed = true }
        awaitMain { removed }
        val again = next(model.saves) { model.fetch(0) }
        // Removing p2/0017 and p2/0016 leaves p2/0015 as the newest save.
        assertEquals("p2/0015", again[0].imgId)
    }
}
