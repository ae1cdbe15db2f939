/*
 * Orders gift cards by their updated_at value, so sorting with it puts the lowest updated_at
 * first.
 */
package com.minotec.net.puzzleplus.managers.networking

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

private object GiftCardUpdatedAtComparator : Comparator<GetBlitzResponse.GiftCard> {
    override fun compare(b1: GetBlitzResponse.GiftCard, b2: GetBlitzResponse.GiftCard): Int {
        // Equal values give 0, so a stable sort keeps such cards in their input order.
        return when {
            b1.updated_at > b2.updated_at -> 1
            b1.updated_at < b2.updated_at -> -1
            else -> 0
        }
    }
}
