/*
 * Builds a request holding one integer blitz_id together with filled user data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class StartBlitzRequest(val blitz_id: Int): BaseRequest() {
    init {
        fillUserData()
    }
}
