/*
 * Carries the start-blitz reply: a message plus, when present, the blitz and game IDs.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class StartBlitzResponse(
    val message: String,
    val played_now: BlitzGame?
) : BaseResponse() {

    data class BlitzGame(
        val blitz_id: Int,
        val game_id: String
    )
}
