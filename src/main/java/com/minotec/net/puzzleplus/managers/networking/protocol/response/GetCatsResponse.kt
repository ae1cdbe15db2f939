/*
 * Holds categories, each with an id, a name, image strings, and an optional banner and aspect
 * ratio.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

import java.io.File

class GetCatsResponse: BaseResponse() {
    var cats = listOf<CatData>()

    data class CatData(var name: String,
                       val banner_url: String?,
                       val aspect_ratio: Float?,
                       val id: String,

                       var imgs: List<String>
    ) {
        // Starts empty for each instance and is not a constructor parameter, so data-class
        // equality and copy ignore it.
        val dPacks = HashMap<String, File>()
    }
}
