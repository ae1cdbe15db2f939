/*
 * Holds recommended packs that each carry tags and images. toServerPack turns one of them into a
 * GetPacksResponse.PackData.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetRecommsResponse(
    val packs: List<PackData>,
    val total_packs: Int
) : BaseResponse() {


    class PackData{

        data class Tag(
            val tag: String,
            val tag_display: String
        )

        lateinit var tags: List<Tag>
        lateinit var imgs: List<GetPacksResponse.ImgData>

        /**
         * Builds a free, playable pack from the first tag only; for example, tags [("cats",
         * "Cats")] give id "tagged/cats" and name "Cats". An empty tags list throws
         * IndexOutOfBoundsException, and unset tags or imgs throw on access.
         */
        fun toServerPack(): GetPacksResponse.PackData {
            val serverPackData = GetPacksResponse.PackData()
            serverPackData.status = GetPacksResponse.PackData.STATUS_PLAYABLE
            serverPackData.cost = GetPacksResponse.PackCost(0, GetPacksResponse.PackCost.TYPE_FREE)
            serverPackData.id = "tagged/${tags[0].tag}"
            serverPackData.name = tags[0].tag_display
            serverPackData.imgs = imgs
            return serverPackData
        }

    }


}
