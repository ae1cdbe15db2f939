/*
 * Holds a blitz reply: the current blitz, gift cards, leaders, earlier blitzes and the last card
 * winner, reusing the board item and user types from GetBlitzBoardResponse.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetBlitzResponse : BaseResponse() {
    val blitz_data: BlitzData? = null
    val next_card: String? = null
    var cards: List<GiftCard>? = null
    val new_win_cards: List<String>? = null

    val leaders: List<GetBlitzBoardResponse.BoardItem>? = null
    val last_blitzes: List<BlitzData>? = null
    val last_card_winner: GetBlitzBoardResponse.UserData? = null
    /**
     * Defaults to true, while the other top-level fields default to null.
     */
    val user_newblitz_notified: Boolean = true

    /**
     * Fields after next_starts_in have defaults, except gameId, which callers must always pass.
     */
    data class BlitzData(
        val uid: String,
        val diff: Int,
        val rotate: Boolean,
        var blitz_id: Int,
        val ends_in: Long,
        val next_starts_in: Long,

        var leaders: List<GetBlitzBoardResponse.BoardItem>? = null,
        var gameId: String,
        var next_card: String? = null,
        var giftCards: List<GiftCard>? = null,
        var lastCardWinner: GetBlitzBoardResponse.UserData? = null,

        var start_notified: Boolean = false
    )

    /**
     * Only expires_at and card_type may be omitted.
     */
    data class GiftCard(
        val card_code: String,
        val card_nominal: String,
        val updated_at: Long,
        val expires_at: Long? = null,
        val card_type: String? = null
    )
}
