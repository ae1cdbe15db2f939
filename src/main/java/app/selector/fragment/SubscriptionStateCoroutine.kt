package app.selector.fragment

import app.tasks.PopupUpdateRunnable
import com.minotec.net.puzzleplus.managers.PremiumManager

object SubscriptionStateCoroutine {
    /** Fetches the subscription state and passes it to the popup on the UI thread */
    internal suspend fun fetchSubsState(subscriptionFragment: SubsriptionPopup) {
        val subStatus = PremiumManager.fetchSubscriptionStatus()
        // Skips the update if the popup state check fails after the fetch.
        if (!subscriptionFragment.W()) return

        subscriptionFragment.K().runOnUiThread(PopupUpdateRunnable(subscriptionFragment, 1, subStatus))
    }

}
