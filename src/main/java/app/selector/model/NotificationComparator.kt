/*
 * Orders notifications newest first, by updated_at.
 */
package app.selector.model

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse

class NotificationComparator : Comparator<GetNotificationListResponse.Notification> {
    override fun compare(a: GetNotificationListResponse.Notification, b: GetNotificationListResponse.Notification): Int {
        // The comparison is reversed, so with a=5 and b=9 the result is positive and b sorts
        // first.
        return b.updated_at.compareTo(a.updated_at)
    }
}
