/*
 * Builds a request whose only own field, reset_timer, is always true, plus user data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class ResetGalTimerRequest: BaseRequest() {
    val reset_timer = true
    init {
        fillUserData()
    }
}
