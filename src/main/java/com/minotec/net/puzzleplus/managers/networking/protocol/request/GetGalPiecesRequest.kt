/*
 * Request carrying add_pieces and an optional do_it_mf flag, with user filled from the session
 * when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetGalPiecesRequest(val add_pieces: Int, val do_it_mf: Boolean? = null) : BaseRequest() {
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
