/*
 * Request listing board slices to show, each one a ShowBoard value, with user filled from the
 * session when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetBlitzBoardRequest(val show: List<ShowBoard>): BaseRequest(){
    data class ShowBoard(
            val blitz_id: Int,
            val rel_to_user: Boolean,
            val from: Int,
            val count: Int
    )
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
