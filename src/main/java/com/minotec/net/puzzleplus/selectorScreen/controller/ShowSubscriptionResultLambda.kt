/*
 * Handles a subscription result code. Every code refreshes the popup first. Code 0 clears the ad
 * manager's cached video and interstitial and unlocks premium content in whichever tab is showing.
 * Code 1 only refreshes the popup, and any other code shows an error toast. Unlocking also depends
 * on PremiumManager.premiumData already reporting the new state, and it is skipped when that data
 * is null or not active or premium.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.RecommFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class ShowSubscriptionResultLambda
    (private val popup: SubsriptionPopup, private  val activity: SelectorActivity) : (Int) -> Unit {
    override fun invoke(code: Int) {
        val intVal = code
        // This runs before the code is checked, so the popup reflects the new state even on error.
        popup.update()
        val toastText: String
        // 0 and 1 are not errors; only 0 unlocks premium content
        if (intVal == 0 || intVal == 1) {
            if (intVal == 0) {
                // On code 0, skipInterstitial is set and the cached video and interstitial are
                // dropped.
                FSAdManager.video = null
                FSAdManager.skipInterstitial = true
                FSAdManager.interstitial = null
                // tab ordinals: 0 start screen, 1 packs, 4 recommended, 5 search
                when (activity.findViewById<TabsPager>(R.id.tabs).currentTab.ordinal) {
                    0 -> {
                        val categoriesTab = activity.findViewById<TabsPager>(R.id.tabs).categoriesTab
                        // The start screen checks premiumData.active, while the other tabs check
                        // isPremium().
                        if (PremiumManager.premiumData?.active == true) {
                            categoriesTab.packPreview?.unlock()
                        }
                    }
                    1 -> {
                        val secondTab = activity.findViewById<TabsPager>(R.id.tabs).secondTab
                        // The is-check confirms which fragment occupies secondTab before its items
                        // and adapter are touched.
                        if (secondTab is PacksFragment) {
                            if (PremiumManager.premiumData?.isPremium() == true) {
                                for (item in secondTab.items) {
                                    // Items whose packData is null are skipped by the safe call.
                                    item.packData?.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                                }
                                secondTab.adapter?.freeBadges = false
                                secondTab.packPreview?.unlock()
                                // The adapter redraws only after the statuses and freeBadges have
                                // changed, so the list shows the unlocked state.
                                secondTab.adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    4 -> {
                        val secondTab = activity.findViewById<TabsPager>(R.id.tabs).secondTab
                        if (secondTab is RecommFragment) {
                            if (PremiumManager.premiumData?.isPremium() == true) {
                                // The recommended tab only unlocks its preview; its items and
                                // adapter are left unchanged.
                                secondTab.packPreview?.unlock()
                            }
                        }
                    }
                    5 -> {
                        val secondTab = activity.findViewById<TabsPager>(R.id.tabs).secondTab
                        if (secondTab is SearchFragment) {
                            if (PremiumManager.premiumData?.isPremium() == true) {
                                for (item in secondTab.items) {
                                    item.packData?.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                                }
                                secondTab.adapter?.freeBadges = false
                                secondTab.packPreview?.unlock()
                                secondTab.adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }

            }
        } else {
            // Any code other than 0 or 1, for example 2 or -1, ends here.
            toastText = activity.resources.getString(R.string.subscription_error)
            Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
        }
    }
}
