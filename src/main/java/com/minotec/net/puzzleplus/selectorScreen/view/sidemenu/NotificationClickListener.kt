package com.minotec.net.puzzleplus.selectorScreen.view.sidemenu

import android.view.View
import android.widget.AdapterView
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsAdapter

/**
 * A tap on a note marks it read (its updated_at is stored, so an edited note shows as unread
 * again) and hands it to the centre's onNoteViewed.
 */
class NotificationClickListener(private val adapter: GCardsAdapter, private val center: NotificationCenter) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position outside cards, or a card that is not a Notification, is ignored.
        val note = adapter.cards.getOrNull(position) as? GetNotificationListResponse.Notification ?: return
        // Without a centre state nothing is stored, and the note is only marked viewed in this
        // list.
        center.state?.let {
            it.data.updated_ats[note.id] = note.updated_at
            it.writeSPrefs()
        }
        note.viewed = true
        // The whole list is redrawn to show the read state.
        adapter.notifyDataSetChanged()
        center.onNoteViewed?.invoke(note)
    }
}
