/*
 * Starts the subscription billing flow off the main thread. On result 0 it re-fetches the
 * subscription status and prints the returned value. The raw billing result code is then passed to
 * the callback on the UI thread.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SelectorModel.subscribe(context: Activity, callBack: (Int) -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
        val subsResult = PremiumManager.launchBillingFlow2(context)
        if (subsResult == 0) {
            val err = PremiumManager.fetchSubscriptionStatus()
            println("~subs_status_error:${err}")
        }
        context.runOnUiThread {
            callBack(subsResult)
        }
    }

}
