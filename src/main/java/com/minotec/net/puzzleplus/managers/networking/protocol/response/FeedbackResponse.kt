/*
 * Feedback reply with an integer result defaulting to 0, plus base fields.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class FeedbackResponse(val result: Int = 0) : BaseResponse() {

}
