/*
 * Runs the selector screen's startup sync and its privacy-form flow, sharing state through the
 * AppData.instance singleton. When online, processLogin fetches blitz data on the IO dispatcher,
 * may refresh the subscription, then loads notifications. From these it rebuilds app.initPopups
 * and reports success or failure through its callback. updatePrivacy runs on the main thread and
 * reports each stage of the consent form through an integer callback.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.preloaderScreen.model.DailyPackPopup
import com.minotec.net.puzzleplus.preloaderScreen.model.GCardWonPopup
import com.minotec.net.puzzleplus.preloaderScreen.model.NewGCardPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectorModel : ViewModel() {
    data class LoadResult(
        val data: GameDataLoader.GameData?,
        val errorMsg: String?
    )
    /**
     * Every failed step calls callback(false) and stops, and app.initPopups is left as it was.
     * Callbacks from the online path run on an IO thread, not the main thread.
     */
    fun processLogin(context: Context, callback: (Boolean) -> Unit) {
        val app = AppData.instance
        if (app.online) {
            viewModelScope.launch(Dispatchers.IO) {
                // Pull fresh blitz data
                val resBlitzData = NetworkManager.getBlitzData(true, false, true)
                // Leaders are attached before the error check, and nothing happens when blitz_data
                // is null.
                resBlitzData.blitz_data?.leaders = resBlitzData.leaders
                if (resBlitzData.error != null) {
                    callback(false)
                    return@launch
                }
                // blitzData is stored only after the error check passes, so a failed fetch keeps
                // the previous value.
                app.blitzData = resBlitzData.blitz_data

                // Auth type 1 skips the subscription refresh
                if (AuthManager.authType != 1
                    && PremiumManager.fetchSubscriptionStatus() != null
                ) {
                    callback(false)
                    return@launch
                }

                // Check notifications
                val resNotes = NetworkManager.getNotificationList()
                if (resNotes.error != null) {
                    callback(false)
                    return@launch
                }
                app.notesLatestUpdate = resNotes.getLatestUpdate()
                // Process
                val cardNewUuids: List<String?>? = resBlitzData.new_win_cards

                // Newly won cards take priority, and daily-pack and next-card popups are built
                // only when this list is null or empty.
                if (cardNewUuids != null && !cardNewUuids.isEmpty()) {
                    val cardNewInfo: ArrayList<GCardWonPopup.GCard> =
                        ArrayList<GCardWonPopup.GCard>()
                    // Each UUID is matched linearly against cards, and UUIDs with no matching card
                    // are dropped from the popup.
                    for (cUuid in cardNewUuids) {
                        var cardData: GetBlitzResponse.GiftCard? = null
                        for (card in resBlitzData.cards ?: emptyList()) {
                            if (card.card_code == cUuid) {
                                cardData = card
                                break
                            }
                        }
                        if (cardData != null) cardNewInfo.add(
                            GCardWonPopup.GCard(
                                cardData.card_code,
                                cardData.card_nominal
                            )
                        )
                    }
                    // Clearing first leaves the card-won popup as the only entry.
                    app.initPopups.clear()
                    app.initPopups.add(GCardWonPopup(cardNewInfo))
                } else {
                    var latestDailyPack: DailyPackResponse.DailyPack? = null
                    val prefs =
                        context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
                    // The stored timestamp filters out packs already shown, and -1 is used when
                    // nothing has been saved yet.
                    var latestUpdate =
                        prefs.getLong("daily_pack_ts", -1)
                    app.initPopups.clear()
                    // latestUpdate rises as accepted notifications are found, so only ones newer
                    // than every earlier accepted one win. With stored 3 and timestamps 5, 9, 7,
                    // both 5 and 9 are taken and 7 is rejected, so the pack from 9 is shown and 9
                    // is saved.
                    for (notification in resNotes.notifications) {
                        if (notification.type.equals("newpack")
                            && notification.updated_at > latestUpdate
                        ) {
                            val data = notification.getDataParsed()
                            if (data is GetNotificationListResponse.NewPackData) {
                                if (data.pack != null) {
                                    latestDailyPack = data.pack
                                    latestUpdate = notification.updated_at
                                }
                            }
                        }
                    }

                    if (latestDailyPack != null) {
                        app.initPopups.add(DailyPackPopup(latestDailyPack))

                        // Saving the winning timestamp keeps the same pack from popping up on the
                        // next login.
                        prefs.edit()
                            .putLong("daily_pack_ts", latestUpdate)
                            .apply()
                    }
                    // The new-card popup is inserted at index 0, ahead of any daily-pack popup,
                    // and only when the server has not already marked the start as notified.
                    if (app.blitzData != null) {
                        if (!app.blitzData!!.start_notified) {
                            val nextCard = app.blitzData!!.next_card
                            if (nextCard != null) app.initPopups.add(
                                0,
                                NewGCardPopup(nextCard)
                            )
                        }
                    }
                }

                callback(true)
            }
        } else { // Offline: skip the server calls
            // The offline path leaves initPopups unchanged.
            callback(true)
        }
    }

    /**
     * The callback receives -1 when no form is available (after a toast), 0 once loadForm returns,
     * and 1 once showForm returns.
     */
    fun updatePrivacy(context: Activity, callback: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            val data = GdprManager.data
            if (data?.formAvailable != true) {
                Toast.makeText(
                    context,
                    context.getString(R.string.privacy_no_form),
                    Toast.LENGTH_LONG
                ).show()
                callback(-1)
                return@launch
            }
            GdprManager.loadForm(context)
            callback(0)
            GdprManager.showForm(context)
            callback(1)
        }
    }
}
