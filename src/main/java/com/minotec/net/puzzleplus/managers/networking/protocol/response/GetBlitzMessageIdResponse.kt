/*
 * Reply carrying a nullable message_id alongside the base error and user fields.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetBlitzMessageIdResponse(val message_id: String?) : BaseResponse() {

}
