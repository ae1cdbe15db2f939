/*
 * Shared payload for the request classes: most subclasses call fillUserData from init to build
 * user from AuthManager's session, and clone gives a shallow field-by-field copy through
 * Cloneable.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

open class BaseRequest : Cloneable{
    var user: UserData? = null
    var version: AppData.Version? = null
    var app_theme: String? = null
    public override fun clone(): Any {
        return super.clone()
    }

    class UserData(val account_id: String?) {
        val platform = "android"
        var access_token: String? = null
        var minotec_token: String? = null
        var set_idfa: String? = null
    }

    /**
     * With any login type but NONE, user gets the account id and both tokens from the profile;
     * with NONE, user holds a null account id and null tokens, with only platform set.
     */
    fun fillUserData() {
        if (AuthManager.loginType != AuthManager.LoginType.NONE) {
            user = UserData(AuthManager.accountId())
            user!!.access_token = AuthManager.profile.access_token
            user?.minotec_token = AuthManager.profile.minotec_token
        } else {
            user = UserData(null)
        }
    }
}
