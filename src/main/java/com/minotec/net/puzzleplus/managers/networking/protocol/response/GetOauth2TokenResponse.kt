/*
 * Holds an OAuth2 token reply with access_token, expires_in and error, each defaulting to null;
 * unlike the other replies, it does not extend BaseResponse.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetOauth2TokenResponse(val access_token: String? = null,
                             val expires_in: Int? = null,
                             val error: Auth2Error? = null) {


    class Auth2Error(
        val code: Int,
        val message: String,
        val status: String
    )
}
