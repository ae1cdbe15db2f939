/*
 * Paged request from start_from for count entries, with locale defaulting to en and img_count to
 * 4; user is filled when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetCatsRequest(val start_from: Int, val count: Int, val locale: String = "en", val img_count: Int = 4): BaseRequest() {
    val no_def_packs = true
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
