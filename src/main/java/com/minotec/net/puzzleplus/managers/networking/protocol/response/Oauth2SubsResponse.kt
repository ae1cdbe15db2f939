/*
 * Holds a subscription state with a renewal flag, start and expiry times in milliseconds, and an
 * optional code; it does not extend BaseResponse.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class Oauth2SubsResponse(val autoRenewing: Boolean, val expiryTimeMillis: Long, val startTimeMillis: Long, val code: Int? = null) {

}
