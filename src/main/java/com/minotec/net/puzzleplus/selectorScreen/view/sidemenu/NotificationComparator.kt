/*
 * Orders notifications newest first by updated_at: a note at 200 sorts before one at 150, and
 * equal timestamps compare as 0.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.sidemenu

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse

object NotificationComparator: Comparator<GetNotificationListResponse.Notification> {
    override fun compare(
        a: GetNotificationListResponse.Notification,
        b: GetNotificationListResponse.Notification
    ) = when {
        a.updated_at > b.updated_at -> -1
        a.updated_at < b.updated_at -> 1
        else -> 0
    }
}
