/*
 * Holds categories, each with a type, a name and a mutable item list; every item field is optional
 * and defaults to null.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader

class GetNewCatsResponse(
    val cats: MutableList<Cat>
): BaseResponse() {
    class Cat(
        val cat_type: String,
        val items: MutableList<CatItem>,
        val name: String
    )

    class CatItem(
        val uid: String? = null,
        var name: String? = null,
        val cat: String? = null,
        var tag: GetRecommsResponse.PackData.Tag? = null,
        val save: SaveHeader? = null
    )
}
