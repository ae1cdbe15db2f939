/*
 * Signs the user in through Google (provider 3) or Facebook (provider 2), then brings the selector
 * screen in line with the result. Any other provider returns before anything changes. After the
 * provider call, AuthManager.authType picks the path. When it is set, the model's processLogin
 * runs, and its callback restores the sign-in popup's buttons and resets the drawer menu's
 * progress rows. On success the callback also refreshes the tab that is showing, and on failure it
 * shows a network-error toast. When authType is still AUTH_NONE, the drawer rows and popup buttons
 * are reset at once so the user can try again.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import com.minotec.net.puzzleplus.view.toggleEnabled
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.RecommFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.PopupFragment

/**
 * As a suspend extension of SelectorActivity it must be called from a coroutine, and the provider
 * login is awaited before authType is read.
 */
internal suspend fun SelectorActivity.loginAs(
    provider: Int
) {
    when (provider) {
        3 -> {
            AuthManager.loginGoogle(this)
        }
        2 -> {
            AuthManager.loginFacebook(this)
        }
        else -> return
    }

    // The popup is looked up once and may be null when no sign-in popup is showing, so every later
    // use goes through a safe call.
    val popupFragment = (supportFragmentManager
        .findFragmentByTag("signin") as PopupFragment?)

    if (AuthManager.authType != AuthManager.AUTH_NONE) {
        // The notification center's last update time is reset to -1 before the new account is
        // processed, on both success and failure.
        findViewById<NotificationCenter>(R.id.notification_center).lastUpdate = -1L
        // Views are changed only inside runOnUiThread, so the processLogin callback may run on any
        // thread.
        model.processLogin(this) { success ->
            runOnUiThread({
                              popupFragment?.view?.apply {
                                  val googleButton = findViewById<View>(R.id.google_btn)
                                  val fbButton = findViewById<View>(R.id.fb_btn)
                                  findViewById<View?>(R.id.progress_google)?.visibility =
                                      View.INVISIBLE
                                  findViewById<View?>(R.id.progress_fb)?.visibility = View.INVISIBLE
                                  googleButton.toggleEnabled(true)
                                  fbButton.toggleEnabled(true)
                              }
                              (findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).tab1 as ListDrawerMenu).apply {
                                  getView(1)?.findViewById<View>(R.id.progress)?.visibility = View
                                      .GONE
                                  getView(2)?.findViewById<View>(R.id.progress)?.visibility = View
                                      .GONE
                                  // Rows 1 and 2 of the first drawer tab get fresh ItemData
                                  // entries built from item_selector_menu, and
                                  // notifyDataSetChanged redraws them with their progress views
                                  // already hidden.
                                  items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu,
                                                                     true)
                                  items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu,
                                                                     true)
                                  notifyDataSetChanged()
                              }
                              (findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).tab2 as ListDrawerMenu).notifyDataSetChanged()
                              if (success) {
                                  popupFragment?.dismiss()
                                  // On success the drawer moves to its page at index 1.
                                  findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).setCurrentItem(1,
                                                                                                         true)
                                  findViewById<TabsPager>(R.id.tabs).categoriesTab.updateNotificationButton()
                                  // When the categories tab is not showing, updateCat is set to
                                  // ALL so that tab is marked for a full update. The when below
                                  // refreshes only the tab that is showing.
                                  if (findViewById<TabsPager>(R.id.tabs).currentTab != TabsPager.Tab.CATEGORIES) updateCat =
                                      UpdateCat.ALL
                                  // branches keyed by the ordinal of the current TabsPager.Tab
                                  when (findViewById<TabsPager>(R.id.tabs).currentTab.ordinal) {
                                      // Ordinal 0 refreshes the categories tab directly, both its
                                      // data and its pack preview.
                                      0 -> {
                                          findViewById<TabsPager>(R.id.tabs).categoriesTab.fetchData()
                                          findViewById<TabsPager>(R.id.tabs).categoriesTab.reloadPackPreview()
                                      }
                                      // Ordinals 1 and 4 reload the pack preview only if the
                                      // second tab is the expected fragment type. Any ordinal not
                                      // listed gets no refresh here.
                                      1 -> {
                                          findViewById<TabsPager>(R.id.tabs).secondTab?.let {
                                              if (it is PacksFragment) it.packPreview?.reloadPack()
                                          }
                                      }
                                      5 -> {
                                          findViewById<TabsPager>(R.id.tabs).secondTab?.let {
                                              if (it is SearchFragment) {
                                                  // The search tab runs its search again with the
                                                  // previewed pack's id. Nothing happens when no pack
                                                  // is previewed.
                                                  val packId = it.packPreview?.state?.packData?.id
                                                  if (packId != null) it.search(packId)
                                              }
                                          }
                                      }
                                      4 -> {
                                          findViewById<TabsPager>(R.id.tabs).secondTab?.let {
                                              if (it is RecommFragment) it.packPreview?.reloadPack()
                                          }
                                      }
                                  }
                              } else {
                                  Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                              }
                          })
        }
        // This return keeps the reset below for the case where no sign-in took place.
        return
    }
    (findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).tab1 as ListDrawerMenu).apply {
        getView(1)?.findViewById<View>(R.id.progress)?.visibility = View
            .GONE
        getView(2)?.findViewById<View>(R.id.progress)?.visibility = View
            .GONE
        items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu,
                                           true)
        items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu,
                                           true)
        notifyDataSetChanged()
    }
    // No sign-in: the popup's buttons come back for another try.
    runOnUiThread {
        popupFragment?.view?.apply {
            findViewById<View?>(R.id.progress_google)?.visibility = View.INVISIBLE
            findViewById<View?>(R.id.progress_fb)?.visibility = View.INVISIBLE
            findViewById<View>(R.id.google_btn).toggleEnabled(true)
            findViewById<View>(R.id.fb_btn).toggleEnabled(true)
        }
    }
}
