/*
 * Tests PacksModel, PackPreviewModel and SearchModel against the server set up by ModelTestBase.
 * The tests cover paging through a category, adding and removing a favourite, the user's packs
 * without a login, and search by text and by tag. Most requests go through next() on a model's
 * LiveData. Paging and favourites collect their results through their own observer or callbacks
 * and wait with awaitMain.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.app.Activity
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A category's packs, the user's favourites and the search, as the tabs ask for them. */
@RunWith(RobolectricTestRunner::class)
class PacksModelTest : ModelTestBase() {

    @Test
    fun aCategoryIsPagedToItsEnd() {
        // Fifteen Nature packs are added to those the server already has. The asserts then require
        // page 0 to hold 16 packs and page 1 to hold only n15.
        for (i in 1..15) server.addPack("n$i", "Nature $i", "Nature", "lake")
        val model = PacksModel()
        val first = next(model.packs) { model.fetchPacks("Nature", null) }
        assertEquals(16, first.size)
        assertTrue(model.hasMoreData)

        // The next page is requested by copying the last request with page = 1, and fetchData()
        // reruns it.
        model.lastFetchRequest = model.lastFetchRequest!!.copy(page = 1)
        val more = mutableListOf<List<com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse.PackData>>()
        // The owner is a set-up activity, so the observer is active and receives the page that
        // fetchData() delivers.
        model._packs.observe(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get(), {}, { more += it })
        model.fetchData()
        awaitMain { more.isNotEmpty() }
        assertEquals(listOf("n15"), more[0].map { it.id })
        // the last page stops paging
        assertFalse(model.hasMoreData)
        assertEquals(1, model.status)
    }

    @Test
    fun aFavouriteIsAddedAndRemoved() {
        val favs = mutableListOf<List<String>?>()
        // Only a true first value counts; the second value is the favourites' icon list after the
        // add.
        PackPreviewModel().addToFavs("p1") { ok, icons, _ -> if (ok == true) favs += icons }
        awaitMain { favs.size == 1 }
        // single() requires p1 to be the only favourite, and its icon path ends in the pack id,
        // then 0000, then icon.jpg.
        assertTrue(favs[0]!!.single().endsWith("p1/0000/icon.jpg"))

        // The removal reports success with a favIcons list, and after removing p1 that list must
        // be empty.
        PacksModel().remove(true, "p1") { if (it.success) favs += it.favIcons }
        awaitMain { favs.size == 2 }
        assertEquals(emptyList<String>(), favs[1])
    }

    @Test
    fun withoutALoginTheUsersPacksAreEmptyAndNotFetched() {
        val model = PacksModel()
        // "~USER" is requested with no login, and the model still answers through packs, with an
        // empty list.
        val packs = next(model.packs) { model.fetchPacks("~USER", null) }
        assertTrue(packs.isEmpty())
        assertEquals(2, model.status)
        assertFalse(model.hasMoreData)
    }

    /**
     * Each search returns only the pack ids of the first list that the search delivers.
     */
    private fun search(model: SearchModel, text: String) =
        next(model._packs) { model.searchPacks(text, JigsawDatabase.getInstance().tagsDao, null) }.map { it.id }

    private fun loadTags(model: SearchModel): List<Tag> {
        var tags: List<Tag>? = null
        // fetchTags receives an Activity that is built but not set up; the callback hands over the
        // loaded tags.
        model.fetchTags(Robolectric.buildActivity(Activity::class.java).get()) { tags = it }
        awaitMain { tags != null }
        return tags!!
    }

    @Test
    fun searchByTextByTagAndWithNoResult() {
        val model = SearchModel()
        assertEquals(listOf("p1"), search(model, "Lakes"))
        assertEquals(SearchModel.MODEL_STATUS_SUCCESS, model.status)

        // The tags are loaded first, and the later search for "kitten" is then sent as a tag,
        // which the single-tag lastFetchRequest confirms.
        assertTrue(loadTags(model).any { it.tag == "kitten" })
        assertEquals(listOf("p3"), search(model, "kitten"))
        assertEquals("kitten", model.lastFetchRequest!!.tags!!.single().tag)

        // A term that matches nothing still ends with success status and an empty list.
        assertEquals(emptyList<String>(), search(model, "zzz"))
        assertEquals(SearchModel.MODEL_STATUS_SUCCESS, model.status)
    }

    @Test
    fun moreThanFourTagsIsRefusedWithoutARequest() {
        val model = SearchModel()
        loadTags(model)
        // Five words are searched after the tags are loaded. The model answers with an empty list
        // and MODEL_STATUS_ERROR_MISSED, and lastFetchRequest stays null.
        assertEquals(emptyList<String>(), search(model, "cat kitten bird forest city"))
        assertEquals(SearchModel.MODEL_STATUS_ERROR_MISSED, model.status)
        assertEquals(null, model.lastFetchRequest)
    }
}
