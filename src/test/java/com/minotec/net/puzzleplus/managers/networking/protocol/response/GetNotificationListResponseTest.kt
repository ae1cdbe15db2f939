/*
 * Parses GetNotificationListResponse JSON with Gson and checks getDataParsed for each type, as
 * well as getLatestUpdate. The data of each notification is itself a JSON string and is read
 * according to type: win_blitz becomes WinBlitzData, bonus becomes data whose historical is false,
 * and an unknown type gives null.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class GetNotificationListResponseTest {

    private fun parse(json: String) = Gson().fromJson(json, GetNotificationListResponse::class.java)

    @Test
    fun eachNotificationParsesItsDataByType() {
        val list = parse(
            """{"notifications":[
              {"id":1,"updated_at":5,"type":"win_blitz","data":"{\"place\":2,\"total_players\":40}"},
              {"id":2,"updated_at":9,"type":"bonus","data":"{}"},
              {"id":3,"updated_at":7,"type":"unknown","data":"{}"}]}"""
        )
        val win = list.notifications[0].getDataParsed() as GetNotificationListResponse.WinBlitzData
        assertEquals(2, win.place)
        assertEquals(40, win.total_players)
        assertFalse(list.notifications[1].getDataParsed()!!.historical)
        assertNull(list.notifications[2].getDataParsed())
        // The latest update is the largest updated_at, 9 out of 5, 9 and 7, not the last entry's
        // 7.
        assertEquals(9L, list.getLatestUpdate())
    }

    @Test
    fun latestUpdateOfAnUnreadListIsMinusOne() {
        // A response with no notifications answers -1.
        assertEquals(-1L, GetNotificationListResponse().getLatestUpdate())
    }
}
