package com.minotec.net.puzzleplus.selectorScreen.model

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

/**
 * Loads save headers from Room, requests recommendations for their image ids
 * and publishes the resulting packs to the model.
 */
internal suspend fun recommFetch(model: RecommModel){
    // Load the save headers
    val imgs = JigsawDatabase.getInstance().puzzleDao.getSaveHeaders(0, 4)
    // Collect imgId list
    val imgids = imgs.map { it.imgId }
    // Skip the API request when there are no memories
    if (imgs.isEmpty()) {
        // Deliver an empty state to notify the UI
        model.status = RecommModel.FetchStatus.READY
        // Posting an empty list still wakes observers, which can tell empty from error by
        // status.
        model.packs.postValue(emptyList())
        return
    }

    // Only the image ids of at most four save headers are sent; the request is skipped when none
    // exist.
    val resp = NetworkManager.getRecomms(imgids, false, 10)
    // Deliver a failure state when an error occurs
    if (resp.error != null) {
        model.status = RecommModel.FetchStatus.ERROR
        model.packs.postValue(ArrayList())
    } else {
        model.status = RecommModel.FetchStatus.READY
        val tmpTagList = ArrayList<String>()

        // Collect the first tag for each pack
        for (item in resp.packs) {
            // Assumes every pack has at least one tag; an empty tag list throws here.
            tmpTagList.add(item.tags[0].tag)
        }

        // Load the matching tags from the database
        val tagResponses = JigsawDatabase.getInstance().tagsDao.filterTags(tmpTagList)

        // Create pack data items, named after the display text of their first tag
        val packs = ArrayList<GetPacksResponse.PackData>()
        for (item in resp.packs) {
            val pack = item.toServerPack()
            val tag = tagResponses.firstOrNull {it.tag == item.tags[0].tag}
            // Falls back to the server name when no tag row matches the first tag.
            pack.name = tag?.tagDisplay ?: pack.name
            packs.add(pack)
        }
        model.packs.postValue(packs)
    }
}
