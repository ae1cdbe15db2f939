/*
 * Loads the notification list from NetworkManager and shows it as cards in a ListView, with a
 * progress bar visible during the request. Every successful load reports its latest-update
 * timestamp through onNotesLoaded. The list is rebuilt only when that timestamp differs from
 * lastUpdate. A rebuild creates a new NotificationCenterState, orders the notes, marks each one as
 * viewed or not, and hands them with a click listener to GCardsAdapter. list and preloader are
 * found in onFinishInflate, so loadNotifications must run after inflation.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.sidemenu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsAdapter

class NotificationCenter @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    companion object {
        const val NO_FLAGS = 0
    }

    lateinit var list: ListView
    lateinit var preloader: ProgressBar

    internal var state: NotificationCenterState? = null
    var onNotesLoaded: ((Long) -> Unit)? = null
    var onNoteViewed: ((GetNotificationListResponse.Notification) -> Unit)? = null

    /**
     * -1 means nothing has been loaded yet, so the first successful response always rebuilds the
     * list.
     */
    var lastUpdate: Long = -1


    override fun onFinishInflate() {
        super.onFinishInflate()
        list = findViewById(R.id.notification_list)
        preloader = findViewById(R.id.notification_preloader)
    }

    /**
     * Views are touched before and after the suspending network call in the caller's context, so
     * this must be called from a coroutine running on the main thread.
     */
    suspend fun loadNotifications() {

        list.setSelection(0)
        preloader.visibility = View.VISIBLE
        val resp = NetworkManager.getNotificationList()
        preloader.visibility = View.GONE

        // On error the preloader is already hidden, and the previous adapter and lastUpdate stay
        // as they were.
        if (resp.error != null) return

        val latestUpdate = resp.getLatestUpdate()
        onNotesLoaded?.invoke(latestUpdate)


        // Example: if lastUpdate is 500 and the server reports 500 again, onNotesLoaded still
        // receives 500 but the list is left as it is.
        if (lastUpdate != -1L && resp.getLatestUpdate() == lastUpdate)
            return // already loaded

        lastUpdate = resp.getLatestUpdate()

        val state = NotificationCenterState(context, resp.notifications).also {
            this.state = it
        }

        val serverNotes = state.serverNotes

        // Notifications without parsed data are left out of both lists
        val historicalNotes = serverNotes.filter { it.getDataParsed()?.historical == true }.toMutableList()
        val nonHistoricalNotes = serverNotes.filter { it.getDataParsed()?.historical == false }.toMutableList()

        val c = NotificationComparator
        nonHistoricalNotes.sortWith(c)
        historicalNotes.sortWith(c)

        // Non-historical notes come first, then historical ones, each group in
        // NotificationComparator order.
        val sortedNotes = mutableListOf<GetNotificationListResponse.Notification>().also {
            it.addAll(nonHistoricalNotes)
            it.addAll(historicalNotes)
        }

        for (note in sortedNotes) {
            // A note counts as viewed only when state.data.updated_ats holds its id with a value
            // equal to its updated_at. A missing id or a different time gives false.
            note.viewed = serverNotes.find { it.id == note.id }?.run {
                state.data.updated_ats.containsKey(note.id) &&
                state.data.updated_ats[note.id] == this.updated_at
            } ?: false
        }

        val adapter = GCardsAdapter(sortedNotes, context)
        list.adapter = adapter
        list.onItemClickListener = NotificationClickListener(adapter, this)
    }
}
