/*
 * Describes a set of packs. Each PackData has an id, name, cost, images and a status string that
 * is compared against the companion constants. PackCost pairs a quantity with a type string.
 * extra_pack and total_packs sit beside the packs list.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetPacksResponse(val packs: List<PackData>) : BaseResponse() {


    class PackData {

        companion object {
            val STATUS_PLAYABLE = "playable"
            val STATUS_PLAYABLE_LOCALLY = "playable_locally"
            val STATUS_BUYABLE = "buyable"
        }

        /**
         * Set by the lists from status (a playable pack is one of the user's own).
         */
        var faved = false

        /**
         * Reading any of these four lateinit fields before it is assigned throws. Code that builds
         * a PackData by hand, as toServerPack in GetRecommsResponse does, must therefore set each
         * one.
         */
        lateinit var id: String
        lateinit var name: String
        lateinit var cost: PackCost
        lateinit var imgs: List<ImgData>
        var status: String? = null

    }

    /**
     * quantity defaults to 0, and as a data class its equality compares both quantity and type.
     */
    data class PackCost(val quantity: Int = 0, var type: String) {

        companion object {
            val TYPE_FREE = "free"
            val TYPE_AD_OR_TOKENS = "ad_or_tokens"
            val TYPE_TOKENS = "tokens"
            val TYPE_DEFAULT = "default"
            val TYPE_REVOKED = "revoked"
        }

    }

    class ImgData(
        val uid: String,
        val icon_url: String,
        val url: String,
        val high_res_url: String,
        val tags: List<String>? = null
    )

    var extra_pack: PackData? = null
    var total_packs: Int = 0

}
