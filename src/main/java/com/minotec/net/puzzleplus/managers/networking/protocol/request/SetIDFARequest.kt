/*
 * Builds a request holding a nullable set_idfa value together with filled user data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class SetIDFARequest(val set_idfa: String?) : BaseRequest() {
    init {
        fillUserData()
    }
}
