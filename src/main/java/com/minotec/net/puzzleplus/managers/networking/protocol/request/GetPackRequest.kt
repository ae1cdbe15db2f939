/*
 * Builds a pack request from a buy value and a bonus flag, with user data filled in.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetPackRequest(
    val buy: String,
    val bfbonus: Boolean
) : BaseRequest() {
    /**
     * Only this class can set server_callback, and nothing here does, so it stays false.
     */
    var server_callback = false
        private set
    /**
     * bfa2 is the inverse of bfbonus: bfbonus true gives bfa2 false.
     */
    val bfa2 = !bfbonus
    val no_def_packs = true

    init {
        fillUserData()
    }
}
