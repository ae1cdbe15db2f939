/*
 * Builds a paged pack listing request for one category, using the given page size, page number,
 * optional extra pack and locale.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetPacksRequest(catId: String, val packsPerPage: Int, val nPage: Int, val extra_pack: String?, val locale: String): BaseRequest() {
    val no_def_packs = true
    val compact_urls = true
    /**
     * catId is not kept as a field of its own; it is wrapped in ShowPacks as cat.
     */
    val showPacks: ShowPacks = ShowPacks(catId)

    init {
        fillUserData()
    }

    class ShowPacks(val cat: String)
}
