/*
 * Builds a request that sends packId under the field name revoke, with user data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class RemovePackRequest(packId: String): BaseRequest () {
    val revoke = packId
    val no_def_packs = true

    init {
        fillUserData()
    }
}
