/*
 * Builds a paged pack search request from optional tags and an optional query, with fixed sort and
 * image count.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse

/**
 * tags and search_query may both be null; extra_pack is null unless the caller passes one.
 */
class SearchPacksRequest(val tags: List<GetTagsResponse.TagData>?, val search_query: String?, val packsPerPage: Int, val nPage: Int, val locale: String, val extra_pack: String? = null): BaseRequest() {
    /**
     * sort is always "relevant" and img_count always 10, whatever the caller passes.
     */
    val sort = "relevant"
    val no_def_packs = true
    val compact_urls = true
    val img_count = 10
    init {
        fillUserData()
    }
}
