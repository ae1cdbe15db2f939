/*
 * Request with four flags, the last defaulting to false, and user always set when built.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.AuthManager

class GetBlitzRequest(val leaders: Boolean, val show_cards: Boolean, val ignore_usernotify: Boolean, val show_new_win_cards: Boolean = false): BaseRequest(){
    init {
        // The NONE branch sets the same UserData(null) that fillUserData would, so both paths give
        // the same result for a signed-out user.
        if (AuthManager.loginType == AuthManager.LoginType.NONE) {
            user = UserData(null)
        } else fillUserData()
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
