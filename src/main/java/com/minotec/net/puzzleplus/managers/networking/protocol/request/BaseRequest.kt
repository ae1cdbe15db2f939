package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.SessionManager
import settings.AppSettings

/**
 * Cloneable so a built request can be copied; the copy is shallow, so clones share the same
 * UserData.
 */
open class BaseRequest : Cloneable{
    var user: UserData? = null
    var version: AppSettings.ScreenMode? = null
    var app_theme: String? = null
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * platform is fixed to "android" for every request; the tokens stay null until filled.
     */
    class UserData(val account_id: String?) {
        val platform = "android"
        var access_token: String? = null
        var minotec_token: String? = null
        var set_idfa: String? = null
    }

    /**
     * A logged-in session gets its account id and both tokens; with no login the user carries only
     * nulls.
     */
    fun fillUserData() {
        if (SessionManager.loginType != SessionManager.LoginType.NONE) {
            user = UserData(SessionManager.accountId())
            user!!.access_token = SessionManager.sessionState.accessToken
            user?.minotec_token = SessionManager.sessionState.minotecToken
        } else {
            user = UserData(null)
        }
    }
}
