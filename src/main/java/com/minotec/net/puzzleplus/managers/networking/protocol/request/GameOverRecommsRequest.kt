/*
 * Request listing image uids, with img_count fixed at 5; user is never filled, so it stays null.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GameOverRecommsRequest(val img_uids: List<String>): BaseRequest() {
    val img_count = 5
    val exlude_uids = true

    public override fun clone(): Any {
        return super.clone()
    }
}
