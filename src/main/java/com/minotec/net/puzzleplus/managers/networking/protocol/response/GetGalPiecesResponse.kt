/*
 * Holds reward_allowed_in, which may be null, and a collected count that defaults to zero.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetGalPiecesResponse(
    val reward_allowed_in: Long?, val collected: Int = 0
) : BaseResponse()
