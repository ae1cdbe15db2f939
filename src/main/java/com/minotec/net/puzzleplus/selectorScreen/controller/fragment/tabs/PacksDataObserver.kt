/*
 * Rebuilds a pack list screen whenever its model publishes a fresh list of packs, for one of three
 * screens chosen by the constructor used: a category list, recommendations or search results. Each
 * run clears the fragment's rows and pack counts, turns the packs into rows through the fragment's
 * parseServerPacks and populatePackMap, disposes the old adapter, and installs a new PacksAdapter
 * wired to preview, removal, ad and paging callbacks. It then sets the status panel from the
 * model's status. Where the model carries an extra pack, it feeds that pack into the pack preview.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.model.PacksModel
import com.minotec.net.puzzleplus.selectorScreen.model.RecommModel
import com.minotec.net.puzzleplus.selectorScreen.model.SearchModel
import com.minotec.net.puzzleplus.view.Popup

/**
 * The mode set by the constructor (0 category, 1 recommendations, 2 search) says which one of the
 * three fragment fields is initialised; onChanged reads only that one, as touching the others
 * would throw on an unset lateinit.
 */
class PacksDataObserver private constructor(val mode: Int): Observer<Any> {

  private lateinit var fragment: PacksFragment
  private lateinit var recommF: RecommFragment
  private lateinit var searchF: SearchFragment

  constructor(fragment: PacksFragment): this(0) {
    this.fragment = fragment
  }

  constructor(fragment: RecommFragment): this(1) {
    this.recommF = fragment
  }

  constructor(fragment: SearchFragment): this(2) {
    this.searchF = fragment
  }

  override fun onChanged(data: Any) {
    when (mode) {
      0 -> {
        // The cast checks only that data is a List; its elements are taken to be PackData.
        data as List<GetPacksResponse.PackData>
        fragment.requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
        // Both collections are cleared before parsing so the new rows replace the old ones rather
        // than extend them, and packMap is rebuilt from the same rows the adapter gets.
        fragment.packMap.clear()
        fragment.items.clear()
        val parsed = fragment.parseServerPacks(data, fragment.model.hasMoreData)
        fragment.items.addAll(parsed)
        parsed.forEach {
          fragment.populatePackMap(it)
        }
        // The previous adapter is disposed before a new one takes its place in the RecyclerView.
        if (fragment.requireView().findViewById<RecyclerView>(R.id.list).adapter != null) {
          (fragment.requireView().findViewById<RecyclerView>(R.id.list).adapter as PacksAdapter).dispose()
        }
        // Ads show only online, without premium, and not in the ~USER or ~downloaded categories,
        // which get remove mode instead.
        val showAds = AppData.instance.online && PremiumManager.premiumData?.isPremium() != true
            && fragment.catId != "~USER" && fragment.catId != "~downloaded"
        val removeMode = fragment.catId == "~USER" || fragment.catId == "~downloaded"

        val adapter = PacksAdapter(fragment._width, fragment.requireContext(), fragment.items, fragment.packMap, showAds, removeMode).also {
          it.onShowPreview = { pack, img->
            fragment.showPackPreview(pack, img)
          }
          // Removing a pack asks first, with a popup over the fragment's root view whose text
          // depends on category and network state. OK calls the model's remove with a flag for the
          // ~USER category, and AskToRemoveCallback then closes the popup or shows the error.
          it.onRemove = { packId ->
            fragment.context?.apply {
              val confirmPopup = Popup(this)
              confirmPopup.setLayout(R.layout.popup_remove_pack)
              (fragment.view as ViewGroup).addView(confirmPopup)
              val message = if (fragment.catId == "~USER") fragment.resources.getString(R.string.remove_pack_text)
              else if (AppData.instance.online) fragment.resources.getString(R.string.remove_dpack_text)
              else fragment.resources.getString(R.string.remove_pack_text_offline)
              confirmPopup.view.findViewById<TextView>(R.id.info).text = message
              confirmPopup.view.findViewById<View>(R.id.progress).visibility = View.GONE
              confirmPopup.view.findViewById<View>(R.id.ok_btn).setOnClickListener {
                fragment.model.remove(fragment.catId == "~USER", packId, AskToRemoveCallback(confirmPopup, fragment, packId)).also {
                  // Once the request is sent the popup switches to a waiting state (input blocked,
                  // both buttons hidden, progress shown) until the callback answers.
                  confirmPopup.blockInput()
                  confirmPopup.view.findViewById<TextView>(R.id.info).text =
                    fragment.resources.getString(R.string.plaese_wait)
                  confirmPopup.view.findViewById<View>(R.id.ok_btn).visibility =
                    View.INVISIBLE
                  confirmPopup.view.findViewById<View>(R.id.cancel_btn).visibility =
                    View.INVISIBLE
                  confirmPopup.view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
                }
              }
              confirmPopup.view.findViewById<Button?>(R.id.cancel_btn)?.setOnClickListener {
                confirmPopup.dismiss()
              }
              confirmPopup.show()
            }
          }
          it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        }
        fragment.adapter = adapter

        val adUnit = fragment.resources.getString(R.string.admob_native_ad_store)
        val premiumData = PremiumManager.premiumData
        // The first ad is requested only online, without premium, and when the list holds at least
        // two distinct packs, since packMap has one entry per pack.
        if (AppData.instance.online && (premiumData == null || !premiumData.isPremium()) && fragment.packMap.size >= 2) {
          fragment.adapter?.loadFirstAd(adUnit, 3)
        }
        // When the adapter asks for more rows, the next page is fetched only if an earlier request
        // exists and the model reports more data. The new request keeps the category, adds one to
        // the page and passes null as its third argument.
        fragment.adapter?.onNeedData = {
          fragment.model.lastFetchRequest?.let { lastRequest ->
            if (fragment.model.hasMoreData) {
              fragment.model.lastFetchRequest = PacksModel.FetchRequest(lastRequest.catId, lastRequest.page + 1, null)
              fragment.model.fetchData()
            }
          }
        }
        fragment.requireView().findViewById<RecyclerView>(R.id.list).adapter = fragment.adapter

        // the model's status (1 loaded, 2 not signed in, 3 server error) as shown here: 1 = loaded,
        // 2 = network error, 3 = not signed in
        val status = when (fragment.model.status) {
          1 -> 1
          2 -> 3
          3 -> 2
          else -> -1
        }
        when (status) {
          // A successful load with no packs shows the panel without buttons and an empty-list
          // message that differs for the ~USER category.
          1 -> {
            if (fragment.packMap.size == 0) {
              fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
              fragment.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.GONE
              fragment.requireView().findViewById<Button>(R.id.sign_in_btn).visibility = View.GONE
              if (fragment.catId == "~USER") {
                fragment.requireView().findViewById<TextView>(R.id.status_tf).text = fragment.requireContext().resources.getString(R.string.no_favs)
              } else {
                fragment.requireView().findViewById<TextView>(R.id.status_tf).text = fragment.requireContext().resources.getString(R.string.no_packs)
              }
            } else {
              fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.INVISIBLE
            }
          }
          // Network error shows the message plus the retry button, whose handler in
          // PacksFragment.init refetches.
          2 -> {
            fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.status_tf).text = fragment.requireContext().resources.getString(R.string.unknown_network_error)
            fragment.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.VISIBLE
            fragment.requireView().findViewById<Button>(R.id.sign_in_btn).visibility = View.GONE
          }
          // Not signed in: the sign-in button invokes the fragment's onAuth.
          3 -> {
            fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.status_tf).text = fragment.requireContext().resources.getString(R.string.no_auth_favorites)
            fragment.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.GONE
            fragment.requireView().findViewById<Button>(R.id.sign_in_btn).visibility = View.VISIBLE
          }
        }

        // An extra pack from the model is used once and then cleared together with imgToShow. An
        // open preview gets its pack data replaced and its onPackData callback run; otherwise a
        // new preview opens at image imgToShow.
        fragment.model.extraPack?.let { extraPack ->
          if (fragment.packPreview != null) {
            fragment.packPreview?.state?.apply {
              packData(extraPack)
              fragment.packPreview?.onPackData?.invoke(extraPack)
            }
          } else {
            fragment.showPackPreview(extraPack, fragment.imgToShow)
          }
          fragment.model.extraPack = null
          fragment.imgToShow = 0
        }
      }
      // Recommendations form a one-page list and the adapter is detached first. On an error status
      // or an empty list only updateStatus runs, leaving the list empty; otherwise rows are built
      // with no trailing preloader, no paging, no remove mode and showAds false.
      1 -> {
        data as List<GetPacksResponse.PackData>
        recommF.requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
        recommF.packMap.clear()
        recommF.items.clear()
        if (recommF.requireView().findViewById<RecyclerView>(R.id.list).adapter != null) {
          (recommF.requireView().findViewById<RecyclerView>(R.id.list).adapter as PacksAdapter).dispose()
        }
        recommF.requireView().findViewById<RecyclerView>(R.id.list).adapter = null

        when (recommF.model.status) {
          RecommModel.MODEL_STATUS_ERROR -> {
            recommF.updateStatus()
          }
          else -> {
            if (data.isEmpty()) {
              recommF.updateStatus()
            } else {
              val parsed = recommF.parseServerPacks(data, false)
              recommF.items.addAll(parsed)
              parsed.forEach {
                recommF.populatePackMap(it)
              }
              val adapter = PacksAdapter(recommF._width, recommF.requireContext(), recommF.items, recommF.packMap, false, false).also {
                it.onShowPreview = { pack, img ->
                  recommF.showPackPreview(pack, img)
                }
                it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
              }
              recommF.adapter = adapter

              val adUnit = recommF.resources.getString(R.string.admob_native_ad_store)
              if (AppData.instance.online && PremiumManager.premiumData?.isPremium() != true && recommF.packMap.size >= 2) {
                recommF.adapter?.loadFirstAd(adUnit, 3)
              }
              recommF.requireView().findViewById<RecyclerView>(R.id.list).adapter = recommF.adapter
              recommF.updateStatus()
            }
          }
        }
      }
      // Search results follow the category flow but have no remove mode, and showAds depends only
      // on premium, not on network state.
      2 -> {
        data as List<GetPacksResponse.PackData>
        searchF.requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
        searchF.packMap.clear()
        searchF.items.clear()
        if (searchF.requireView().findViewById<RecyclerView>(R.id.list).adapter != null) {
          (searchF.requireView().findViewById<RecyclerView>(R.id.list).adapter as PacksAdapter).dispose()
        }
        val parsed = searchF.parseServerPacks(data, searchF.model.hasMoreData)
        searchF.items.addAll(parsed)
        parsed.forEach {
          searchF.populatePackMap(it)
        }
        val showAds = PremiumManager.premiumData?.isPremium() != true
        val adapter = PacksAdapter(searchF._width, searchF.requireContext(), searchF.items, searchF.packMap, showAds, false).also {
          it.onShowPreview = {  pack, img ->
            searchF.showPackPreview(pack, img)
          }
          it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        }
        searchF.adapter = adapter

        val adUnit = searchF.resources.getString(R.string.admob_native_ad_store)
        val premiumData = PremiumManager.premiumData
        if (AppData.instance.online && (premiumData == null || !premiumData.isPremium()) && searchF.packMap.size >= 2) {
          searchF.adapter?.loadFirstAd(adUnit, 3)
        }
        searchF.adapter?.onNeedData = {
          searchF.model.lastFetchRequest?.let { lastRequest ->
            if (searchF.model.hasMoreData) {
              // copy keeps every other field of the last request and only moves to the next page.
              searchF.model.lastFetchRequest = lastRequest.copy(page = lastRequest.page+1)
              searchF.model.fetchData()
            }
          }
        }
        searchF.requireView().findViewById<RecyclerView>(R.id.list).adapter = searchF.adapter

        // Maps the search model's constants to the same shown codes as above; idle and unknown
        // states map to -1, which leaves the panel unchanged.
        val status = when (searchF.model.status) {
          SearchModel.MODEL_STATUS_IDLE -> -1
          SearchModel.MODEL_STATUS_SUCCESS -> 1
          SearchModel.MODEL_STATUS_ERROR -> 2
          SearchModel.MODEL_STATUS_ERROR_MISSED -> 3
          else -> -1
        }
        when (status) {
          1 -> {
            // An empty success shows the no-results message; a non-empty one leaves the panel as
            // it was.
            if (searchF.packMap.isEmpty()) {
              searchF.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
              searchF.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.GONE
              searchF.requireView().findViewById<TextView>(R.id.status_tf).text = searchF.requireContext().resources.getString(R.string.search_no_results)
            }
          }
          2 -> {
            searchF.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
            searchF.requireView().findViewById<TextView>(R.id.status_tf).text = searchF.requireContext().resources.getString(R.string.unknown_network_error)
            searchF.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.VISIBLE
          }
          // The error-missed state shows the search_too_long message with a retry button.
          3 -> {
            searchF.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.VISIBLE
            searchF.requireView().findViewById<TextView>(R.id.status_tf).text = searchF.requireContext().resources.getString(R.string.search_too_long)
            searchF.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.VISIBLE
          }
        }

        // The extra pack is read and cleared in one expression. If an open preview has state, only
        // the status of its pack data is updated from the extra pack, and the state is then
        // reapplied.
        searchF.model.extraPack.also { searchF.model.extraPack = null }?.also {
          searchF.packPreview?.state?.let { state ->
            state.packData?.status = it.status
            searchF.packPreview?.applyState(state)
          }
        }
      }
    }
  }
}
