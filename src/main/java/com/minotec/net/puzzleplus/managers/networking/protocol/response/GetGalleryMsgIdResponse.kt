/*
 * Holds a required message string and a message_id that may be null.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetGalleryMsgIdResponse(
    val message: String,
    val message_id: String?
) : BaseResponse()
