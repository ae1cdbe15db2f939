/*
 * Writes an error code and message onto a response after checking that the response is not null.
 */
package com.minotec.net.puzzleplus.managers.networking

import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse

import java.util.Objects

private object ErrorFields {
    fun setErrorFields(resp: BaseResponse?, caller: String, error: String, errorString: String?) {
        // A null response throws here, with caller as the exception message.
        Objects.requireNonNull(resp, caller)

        resp!!.error = error
        resp.error_text = errorString
    }
}
