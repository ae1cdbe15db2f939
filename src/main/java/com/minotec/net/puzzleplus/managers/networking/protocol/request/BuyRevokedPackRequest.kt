/*
 * Request carrying a buy value and three fixed flags, with user filled from the session when
 * built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class BuyRevokedPackRequest(val buy: String): BaseRequest(){
    val bfbonus = true
    val bfa2 = !true
    val buy_revoked = true
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
