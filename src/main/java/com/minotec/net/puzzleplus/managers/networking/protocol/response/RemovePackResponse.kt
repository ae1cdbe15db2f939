/*
 * Carries a pack removal result, and unlike GetPackResponse its fav_pics list is non-nullable.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class RemovePackResponse(
    val shop_success: Boolean,
    val message: String,
    val fav_pics: List<String>
) : BaseResponse()
