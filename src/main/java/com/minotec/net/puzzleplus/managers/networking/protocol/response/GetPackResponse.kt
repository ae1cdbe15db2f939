/*
 * Carries a shop result with a success flag, a message and a nullable fav_pics list.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetPackResponse(val shop_success: Boolean, val message: String, val fav_pics: List<String>?) : BaseResponse()
