/*
 * Describes one row of the pack list: its kind, an offset, and pack data that may be absent.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

data class PackItem(
        val type: Type,
        val offset: Int,
        val packData: GetPacksResponse.PackData?
){
    enum class Type{
        HEADER, BODY, SEPARATOR, PRELOADER, NATIVE_BANNER

    }
}
