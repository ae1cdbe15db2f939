/*
 * Keeps per-notification update times in private preferences and reconciles them with the server
 * list on construction. Stored ids no longer on the server are dropped, surviving notifications
 * get their viewed flag set, and the pruned map is written back at once.
 */
package app.selector.notifications

import B3.i_2
import android.content.Context
import android.content.SharedPreferences
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse

internal class NotificationStore(
    context: Context,
    private val serverNotes: List<GetNotificationListResponse.Notification>
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)

    private lateinit var data: NotificationData

    init {
        val notificationDataJson = prefs.getString("notificationData", null)

        if (notificationDataJson != null) {
            data = i_2().b(NotificationData::class.java, notificationDataJson)

            // Keep only stored entries whose notification is still on the server.
            val validNotificationData = LinkedHashMap<Long, Long>()

            for (note in serverNotes) {
                if (data.updatedAtById.containsKey(note.id)) {
                    // Uses the server's time only when the stored value is null, which then counts
                    // as viewed below.
                    validNotificationData[note.id] = data.updatedAtById[note.id] ?: note.updated_at
                }
            }

            data.updatedAtById = validNotificationData

            // A notification counts as viewed while its update time matches the stored one.
            for (noteId in validNotificationData.keys) {
                // A linear search for each kept id, so the cost grows with the product of both
                // sizes.
                val notification = serverNotes.firstOrNull { it.id == noteId }
                notification?.let {
                    it.viewed = it.updated_at == data.updatedAtById[noteId]
                }
            }
        } else {
            // With no saved data the map starts empty, so no server notification's viewed flag is
            // changed here.
            data = NotificationData()
        }

        save()
    }

    fun save() {
        val json = i_2().f(data)
        // apply() commits in the background; later reads in this instance use the in-memory data.
        prefs.edit().putString("notificationData", json).apply()
    }

    internal class NotificationData {
        var updatedAtById = LinkedHashMap<Long, Long>()
    }
}
