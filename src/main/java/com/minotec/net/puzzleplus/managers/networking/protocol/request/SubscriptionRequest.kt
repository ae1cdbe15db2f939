/*
 * Builds a subscription request with a fixed package name, a nullable subscription value and user
 * data.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class SubscriptionRequest(set_android_subscription: String?, test: Boolean) : BaseRequest() {
    val android_app = "com.minotec.net.puzzleplus"
    /**
     * The constructor value is copied into a property of the same name, so it may be null.
     */
    val set_android_subscription = set_android_subscription

    init {
        fillUserData()
    }
}
