package com.minotec.net.puzzleplus.managers.networking

// Builds the request URL for a pack's info and fetches its raw bytes. Uses these members declared elsewhere in the class:
//   fun sendGet(s: String, list: List<*>? = ..., z: Boolean = ...): GetResponse
//   fun getScriptUrl(s: String): String
object NetworkManager {

    fun getPackJSON(packId: String): ByteArray? {
        // packId is concatenated unencoded into the query string, so reserved characters such as &
        // or # would change the request parameters.
        var url = getScriptUrl("fb_pack_info.php") + "?id=" + packId + "&locale=all"
        // Tagged packs also request an image count
        if (packId.indexOf("tagged") != -1) {
            // The substring match is case-sensitive and matches "tagged" anywhere in the id.
            url = getScriptUrl("fb_pack_info.php") + "?id=" + packId + "&img_count=10&locale=all"
        }
        return sendGet(url).data
    }
}
