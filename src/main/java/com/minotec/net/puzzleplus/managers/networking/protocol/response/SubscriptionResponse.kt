/*
 * Holds subscription state: an optional Subscriptions record with one nullable entry per platform,
 * Android or Facebook, and a display price.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class SubscriptionResponse : BaseResponse() {

    var subscriptions: Subscriptions? = null
        /**
         * Outside code can read subscriptions but cannot reassign it; it starts as null.
         */
        private set

    data class Subscriptions(
            val android_subscription: AndroidSubscription? = null,

            val fb_subscription: FacebookSubscription? = null
    ) {
        /**
         * Declared in the body rather than the constructor, so equals, hashCode, copy and toString
         * ignore it, and it keeps its placeholder until assigned.
         */
        var price: String = "???"

        data class AndroidSubscription (
                val active: Boolean,
                val autoRenewing: Boolean,
                val startTimeMillis: Long,
                val expiryTimeMillis: Long,
                val hijacked: Boolean
        )

        /**
         * Its period fields are plain Longs, with no unit or conversion enforced here.
         */
        data class FacebookSubscription(
                val active: Boolean,
                val pending_cancel: Boolean,
                val period_start: Long,
                val period_next: Long
        )
    }
}
