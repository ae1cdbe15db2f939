/*
 * Holds an optional subscription token with start and expiry millis and an auto-renew flag, plus
 * an optional error string.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetNoAuthSubscriptionResponse(
    val android_subs_token: NoAuthSubscription?,
    val android_subs_token_error: String?
) : BaseResponse() {
    class NoAuthSubscription(
        val startTimeMillis: Long,
        val expiryTimeMillisLong: Long,
        val autoRenewing: Boolean
    )
}
