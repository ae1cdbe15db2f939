/*
 * Builds a subscription request from an Android token and a fixed package name, without calling
 * fillUserData.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

class GetNoAuthSubscriptionRequest(val android_subs_token: String): BaseRequest() {
    val android_app = "com.minotec.net.puzzleplus"
}
