/*
 * Opens the store's subscription-management page in whatever app handles ACTION_VIEW for that URL.
 * The query carries PremiumManager.SKU_SUBSCRIPTION and this app's fixed package name.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.content.Intent
import android.net.Uri
import com.minotec.net.puzzleplus.managers.PremiumManager

class ShowSubscriptionManageLambda(private val activity: SelectorActivity) : () -> Unit {
    override fun invoke() {
        val url = "https://play.google.com/store/account/subscriptions?sku=" +
                PremiumManager.SKU_SUBSCRIPTION +
                "&package=com.minotec.net.puzzleplus"
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }
}
