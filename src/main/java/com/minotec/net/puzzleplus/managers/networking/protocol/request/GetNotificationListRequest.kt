/*
 * Builds a notification list request for a given locale, filling user data only when someone is
 * logged in.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.AuthManager

class GetNotificationListRequest(val locale: String) : BaseRequest() {

    init {
        if (AuthManager.loginType != AuthManager.LoginType.NONE) {
            fillUserData()
        }
        else {
            // With LoginType.NONE, user is still set, but to a UserData made from null instead of
            // filled data.
            user = UserData(null)
        }
    }
}
