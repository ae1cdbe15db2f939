/*
 * Request with no fields of its own; user is filled from the session when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetBlitzMessageIdRequest: BaseRequest(){
    init {
        fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
