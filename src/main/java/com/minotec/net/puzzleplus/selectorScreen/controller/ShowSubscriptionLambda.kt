/*
 * Starts a subscription purchase through the model's subscribe extension and passes it a
 * ShowSubscriptionResultLambda, so the result code later refreshes this popup and the open tab.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.selectorScreen.model.subscribe

class ShowSubscriptionLambda(private val activity: SelectorActivity,
                             private val popup: SubsriptionPopup
): () -> Unit {
    override fun invoke() {
        val model = activity.model
        val callback = ShowSubscriptionResultLambda(popup, activity)
        model.subscribe(activity, callback)
    }
}
