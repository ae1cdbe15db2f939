/*
 * A ViewModel that runs the login-time fetch sequence and defines the LoadResult type used by the
 * load helpers. With blitz enabled, it fetches on the IO dispatcher in this order: blitz data,
 * then subscription status (only when logged in), then notifications. The first error stops the
 * sequence with callback(false). On success it rebuilds AppSettings.instance.events and calls
 * callback(true) from the IO thread. With blitz disabled, the callback runs at once on the
 * caller's thread.
 */
package app.selector.model

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.blitz2.ServerApi
import app.state.AppSettings
import app.state.BlitzStartEvent
import app.state.NewPackEvent
import app.state.NewWinCardsEvent
import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectorModel : ViewModel() {

    /**
     * loadGame sets data on success and errorMsg on failure.
     */
    data class LoadResult(
        val data: DownloadModels.GameData?,
        val errorMsg: String?
    )

    /**
     * Login process
     *
     * @param context Shared preferences context
     */
    fun processLogin(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        val settings = AppSettings.instance
        if (settings.blitzEnabled) {
            viewModelScope.launch(Dispatchers.IO) {
                // Fetch blitz info
                val blitz = ServerApi.fetchBlitzData(true, false, true)
                // Leaders are attached before the error check, so any blitzData stored later
                // already carries them.
                blitz.blitz_data?.leaders = blitz.leaders
                if (blitz.error != null) {
                    callback(false)
                    return@launch
                }
                // blitzData is replaced only after the blitz fetch reports no error.
                AppSettings.instance.blitzData = blitz.blitz_data
                // Fetch subscription status if logged in
                if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                    val error = PremiumManager.fetchSubscriptionStatus()
                    if (error != null) {
                        callback(false)
                        return@launch
                    }
                }
                // Fetch notifications
                val notifications = ServerApi.getNotificationList()
                if (notifications.error != null) {
                    callback(false)
                    return@launch
                }
                AppSettings.instance.latestUpdate = notifications.latestUpdate
                // Win cards replace all other events. A code without a matching entry in cards is
                // skipped, so the event may hold fewer cards than codes.
                if (blitz.new_win_cards != null && blitz.new_win_cards.isNotEmpty()) {
                    // received win cards, they replace all other events
                    val winCards = ArrayList<NewWinCardsEvent.WinCard>()
                    for (code in blitz.new_win_cards) {
                        blitz.cards?.find { it.card_code == code }?.let {
                            winCards.add(NewWinCardsEvent.WinCard(it.card_code, it.card_nominal))
                        }
                    }
                    AppSettings.instance.events.clear()
                    AppSettings.instance.events.add(NewWinCardsEvent(winCards))
                } else {
                    val pack = notifications.notifications
                    val prefs = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
                    // Events are cleared here too, so stale events never survive a successful
                    // login.
                    AppSettings.instance.events.clear()
                    // no win cards, register new daily pack event if available
                    var latest = -1L
                    // The value is -1 on first use, so every newpack notification with a
                    // non-negative updated_at qualifies.
                    val last = prefs.getLong("daily_pack_ts", -1L)
                    val packs = ArrayList<Any?>()
                    // Packs are added in descending updated_at order. For example, with last=100
                    // and notifications at 150 and 120, both packs are added and latest becomes
                    // 150, so the next login skips them.
                    pack.sortedWith(NotificationComparator()).forEach {
                        if (it.type == "newpack" && it.updated_at > last) {
                            val data = it.dataParsed
                            if (data is GetNotificationListResponse.NewPackData) {
                                if (data.pack != null) {
                                    packs.add(data.pack)
                                    if (it.updated_at > latest) { latest = it.updated_at }
                                }
                            }
                        }
                    }
                    if (packs.isNotEmpty()) {
                        AppSettings.instance.events.add(NewPackEvent(packs))
                        // The timestamp is saved only when a pack was added, so an empty round
                        // never resets it.
                        prefs.edit().putLong("daily_pack_ts", latest).apply()
                    }
                    // register blitz start notification if not notified yet and a next card exists
                    val blitzEvent = AppSettings.instance.blitzData
                    if (blitzEvent != null && !blitzEvent.start_notified && AppSettings.instance.blitzData?.next_card != null) {
                        // Inserting at index 0 puts the blitz start event ahead of any
                        // NewPackEvent.
                        AppSettings.instance.events.add(0, BlitzStartEvent())
                    }
                }
                callback(true)
            }
        } else {
            // no blitz
            callback(true)
        }
    }
}
