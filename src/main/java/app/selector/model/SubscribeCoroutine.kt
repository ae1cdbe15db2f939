/*
 * Launches the billing flow. On an OK response it refreshes the subscription status and prints any
 * error. The handler always receives the billing status on the UI thread.
 */
package app.selector.model

import android.app.Activity
import app.selector.actions.PremiumResultHandler
import com.android.billingclient.api.BillingClient
import com.minotec.net.puzzleplus.managers.PremiumManager

internal suspend fun SelectorModel.subscribe(
    activity: Activity,
    resultHandler: PremiumResultHandler
) {
    val status = PremiumManager.launchBillingFlow2(activity)
    if (status == BillingClient.BillingResponseCode.OK) {
        val error = PremiumManager.fetchSubscriptionStatus()
        println("~subs_status_error:$error")
    }
    activity.runOnUiThread { resultHandler(status) }
}
