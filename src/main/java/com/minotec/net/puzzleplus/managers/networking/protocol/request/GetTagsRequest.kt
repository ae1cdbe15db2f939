/*
 * Builds a tags request for the given uids, filling user data at construction.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetTagsRequest(val uids: List<String>) : BaseRequest() {
    init {
        fillUserData()
    }
}
