/*
 * Persists per-notification timestamps as JSON in shared preferences and uses them to flag server
 * notifications as viewed. Construction loads the saved map, drops entries for notes the server no
 * longer lists, sets viewed on matching notes, then writes the result back.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.sidemenu

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse

class NotificationCenterState constructor(
    context: Context,
    val serverNotes: List<GetNotificationListResponse.Notification>) {

    val options: SharedPreferences = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)

    lateinit var data: SPrefsData

    init {
        val sPrefsJsonStr = options.getString("notificationData", null)
        if (sPrefsJsonStr != null) {
            data = Gson().fromJson(sPrefsJsonStr, SPrefsData::class.java)
            // keep stored timestamps only for notes the server still lists
            data.updated_ats = serverNotes
                .filter { data.updated_ats.containsKey(it.id) }
                .associate { it.id to (data.updated_ats[it.id] ?: it.updated_at) }
                .toMutableMap()
            data.updated_ats.keys.forEach { noteId ->
                serverNotes.find { it.id == noteId }?.apply {
                    // True only if the note is unchanged since its timestamp was stored: stored
                    // 100 with server 120 gives false. Notes without an entry keep their viewed
                    // value.
                    viewed = updated_at == this@NotificationCenterState.data.updated_ats[noteId]
                }
            }
        } else {
            data = SPrefsData()
        }

        // Runs on both paths, so a first launch persists an empty map.
        writeSPrefs()
    }

    fun writeSPrefs() {
        Gson().also { g ->
            options.edit().also { e ->
                e.putString("notificationData", g.toJson(data)).apply()
            }
        }
    }


    class SPrefsData {
        var updated_ats : MutableMap<Long, Long> = mutableMapOf()
    }
}
