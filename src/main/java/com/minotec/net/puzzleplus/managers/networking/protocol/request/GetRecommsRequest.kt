/*
 * Builds a recommendations request from image uids, an exclude flag and a count, without calling
 * fillUserData.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetRecommsRequest(val img_uids: List<String>, val exclude_uids: Boolean, val img_count: Int): BaseRequest() {
    val compact_urls = true
}
