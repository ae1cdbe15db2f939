/*
 * Holds a pack search result: a list of matched packs, a total count and an optional extra pack of
 * the nested type.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class SearchPacksResponse(
        val packs: List<GetPacksResponse.PackData>,
        val total_packs: Int,
        val extra_pack: PackData? = null
) : BaseResponse() {

    /**
     * Unlike the list items, this type carries only a status, and reading that status before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    class PackData {
        lateinit var status: String
    }
}
