package com.minotec.net.puzzleplus.managers.networking

/**
 * String values compared against fields of server responses.
 */
object Constants {
    /** card_type of a blitz gift card won through a guild chain. */
    const val BLITZ_CARD_TYPE_GUILD_CHAIN = "guild_chain"
}
