package com.minotec.net.puzzleplus.selectorScreen.view.sidemenu

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse

/**
 * Sorts newest first: a larger updated_at comes before a smaller one.
 */
object NotificationComparator: Comparator<GetNotificationListResponse.Notification> {
    override fun compare(
        p0: GetNotificationListResponse.Notification,
        p1: GetNotificationListResponse.Notification
    ) = when {
        // Explicit comparisons avoid the overflow that subtracting two Long timestamps could
        // cause.
        p0.updated_at > p1.updated_at -> -1
        p0.updated_at < p1.updated_at -> 1
        else -> 0
    }
}
