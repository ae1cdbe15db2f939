/*
 * Tests BlitzModel against the server started by ModelTestBase. Each load is requested into a
 * fresh MutableLiveData, and next() observes it, starts the call and waits on the main looper for
 * the first value. The info answer supplies the blitz id that the table request then uses.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.MutableLiveData
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The blitz tab's info and its table. */
@RunWith(RobolectricTestRunner::class)
class BlitzModelTest : ModelTestBase() {

    /**
     * A new LiveData for each call holds no earlier value, so the value returned is this request's
     * answer.
     */
    private fun table(model: BlitzModel, blitzId: Int): GetBlitzBoardResponse {
        val table = MutableLiveData<GetBlitzBoardResponse>()
        return next(table) { model.loadTable(table, blitzId) }
    }

    @Test
    fun theBlitzInfoAndItsTable() {
        val model = BlitzModel()
        val info = MutableLiveData<GetBlitzResponse>()
        val blitz = next(info) { model.loadBlitz(info) }
        assertNull(blitz.error)
        val data = blitz.blitz_data!!
        assertTrue(data.ends_in > 0)
        assertEquals(3, blitz.leaders!!.size)

        // The table follows whatever blitz id the server reported, so the three names and the
        // counts come from the server's own data for that blitz.
        val board = table(model, data.blitz_id).boards!![0]
        assertEquals(3, board.total)
        assertEquals(listOf("Anna", "Boris", "Chen"), board.board.map { it.user_data.name })
        assertEquals(-1, board.my_place)
    }

    @Test
    fun theTableOfAnUnknownBlitzIsEmpty() {
        // The server does not know id 99, yet it still answers with a boards list whose first
        // board has a total of 0 and no rows.
        val board = table(BlitzModel(), 99).boards!![0]
        assertEquals(0, board.total)
        assertTrue(board.board.isEmpty())
    }
}
