/*
 * Shows one category of puzzle packs as a scrolling list and opens a pack preview over it. Once
 * the view is laid out, init wires the buttons, gets the PacksModel and starts a fetch. The
 * model's results reach PacksDataObserver and PacksListObserver, which turn packs into rows with
 * parseServerPacks and count them with populatePackMap in the shared items and packMap lists.
 * showPackPreview builds the preview and forwards its play, sign-in, favourite, download and
 * premium events to the host's callbacks.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackItem
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.model.PacksModel
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView

class PacksFragment(val _width: Int): Fragment() {

  lateinit var catName: String
  lateinit var model: PacksModel
  lateinit var catId: String

  /**
   * One entry per pack id holding the number of rows that pack takes in items, in first-seen
   * order; its size is the count of distinct packs.
   */
  val packMap = arrayListOf<Pair<String, Int>>()
  val items = arrayListOf<PackItem>()

  /**
   * Saved when play is pressed; the next showPackPreview applies it instead of building a fresh
   * state, then clears it.
   */
  var lastPreviewState: PackPreviewView.State? = null
  var packPreview: PackPreviewView? = null
  var adapter: PacksAdapter? = null

  var extraPack: String? = null
  var imgToShow = 0

  var onCatUpdate: ((String, List<String>?) -> Unit)? = null

  var onPlay: ((GameDataLoader.GameData) -> Unit)? = null
  var onPremium: (() -> Unit)? = null
  var onBack: (() -> Unit)? = null
  var onAuth: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    // super gets null, so the saved state bundle is not passed to the Fragment base.
    super.onCreate(null)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val v = inflater.inflate(R.layout.tab_packs, container, false)

    if (ViewCompat.isLaidOut(v) && !v.isLayoutRequested) {
      init(this)
    } else {
      // init calls requireView, which only works after onCreateView has returned, so it waits for
      // the first layout. The listener removes itself so init runs once per view.
      v.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
            oldTop: Int, oldRight: Int, oldBottom: Int) {
          v.removeOnLayoutChangeListener(this)
          init(this@PacksFragment)
        }
      })
    }

    return v
  }

  override fun onDestroy() {
    super.onDestroy()
    viewModelStore.clear()
    adapter?.dispose()
  }

  fun parseServerPacks(packList: List<GetPacksResponse.PackData>, hasMoreData: Boolean): List<PackItem> {
    return buildList {
      packList.forEach {
        it.faved = it.status == GetPacksResponse.PackData.STATUS_PLAYABLE
        // Each body row holds five images and integer division drops any remainder, so 12 images
        // give two body rows. A 15-image pack yields header, body 0, separator, body 1, separator,
        // body 2; fewer than five images yield only the header.
        val imgBatchesCount = it.imgs.size / 5
        val header = PackItem(
            PackItem.Type.HEADER,
            0,
            it
        )
        add(header)
        repeat(imgBatchesCount) { i ->
          add(
              PackItem(
                  PackItem.Type.BODY,
                  i,
                  it
              )
          )
          if (imgBatchesCount > 1 && i != imgBatchesCount - 1) {
            add(
                PackItem(
                    PackItem.Type.SEPARATOR,
                    0,
                    it
                )
            )
          }
        }
      }

      // The list ends with a row that has no pack: a preloader while more pages exist, which
      // PacksListObserver removes before appending, otherwise a plain separator.
      if (hasMoreData) {
        add(PackItem(PackItem.Type.PRELOADER, 0, null))
      } else {
        add(PackItem(PackItem.Type.SEPARATOR, 0, null))
      }
    }
  }

  /**
   * Counts every row with pack data, header and separators included, under its pack id; rows with
   * no pack are skipped. The 15-image pack above gets a count of 6.
   */
  fun populatePackMap(adapterItem: PackItem) {
    val pack = adapterItem.packData ?: return
    val packId = pack.id
    val occurrence = packMap.indexOfFirst { it.first == packId }
    occurrence.takeIf { it >= 0 }?.let {
      val pcount = packMap[it]
      packMap[it] = Pair(pcount.first, pcount.second +1)
    } ?: packMap.add(Pair(packId, 1))
  }

  fun showPackPreview(pack: GetPacksResponse.PackData, atImg: Int) {
    packPreview?.dismiss()
    val screenSize = ViewConfig.getAppUsableScreenSize(requireContext()).y.toFloat()
    val smallP = (screenSize * (if (AppData.instance.isTablet) 0.95f else 1.0f)).toInt()
    // The large size is about 1.34 times the small one. A 2000-pixel usable height gives 2000 and
    // 2683 on a phone, and 1900 and 2549 on a tablet.
    val largeP = (smallP * 1.1666666f * 1.15f).toInt()
    val rootView = requireView() as ConstraintLayout
    packPreview = PackPreviewView(requireContext()).also {
      it.setContentSize(largeP, smallP)
    }
    // Playable packs get the selector footer. Token-priced packs get premium above five images and
    // three buttons otherwise, and other packs get premium or selector by the same count. An
    // active premium subscription turns any choice into the selector.
    val footerType = if (pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE
      || pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY) {
      PackPreviewFooter.FooterType.SELECTOR
    } else if (pack.cost.type == GetPacksResponse.PackCost.TYPE_TOKENS
        || pack.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS) {
      if (pack.imgs.size > 5) {
        PackPreviewFooter.FooterType.PREMIUM
      } else {
        PackPreviewFooter.FooterType.THREE_BUTTONS
      }
    } else {
      if (pack.imgs.size > 5) {
        PackPreviewFooter.FooterType.PREMIUM
      } else {
        PackPreviewFooter.FooterType.SELECTOR
      }
    }.let { if (PremiumManager.premiumData?.active == true) PackPreviewFooter.FooterType.SELECTOR else it }

    val isFavable = AppData.instance.online && catId != "~USER" && catId != "~downloaded"
    val isDownloadable = pack.id !in DownloadManager.dUids
    packPreview?.onPlay = {
      lastPreviewState = packPreview?.state
      onPlay?.invoke(it)
    }
    packPreview?.onAuth = {
      onAuth?.invoke()
    }
    packPreview?.setOnDismiss {
      packPreview = null
    }
    packPreview?.onFav = {
      onCatUpdate?.invoke("~USER", it)
    }
    packPreview?.onUnfav = {
      onCatUpdate?.invoke("~USER", it)
    }
    packPreview?.onDownload = {
      onCatUpdate?.invoke("~downloaded", null)
    }
    packPreview?.onPremium = onPremium

    // apply returns the saved state, so the fresh State is built only when nothing was saved.
    lastPreviewState?.apply {
      packPreview?.applyState(this)
    } ?: packPreview?.applyState(
        PackPreviewView.State().apply {
          type(PackPreviewView.Type.REGULAR)
          packData(pack)
          img = atImg
          downloadable = isDownloadable
          favable = isFavable
          footer(footerType)
        }
    )
    rootView.addView(packPreview)
    packPreview?.show()
    lastPreviewState = null
  }

  companion object {
    fun init(fragment: PacksFragment) {
      val v = fragment.requireView()

      val rows = LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false)
      fragment.requireView().findViewById<RecyclerView>(R.id.list).apply {
        layoutManager = rows
        itemAnimator = DefaultItemAnimator()
        setItemViewCacheSize(0)
        setHasFixedSize(true)
      }

      fragment.requireView().findViewById<Button>(R.id.back_btn).setOnClickListener {
        fragment.onBack?.invoke()
      }
      fragment.requireView().findViewById<Button>(R.id.sign_in_btn).setOnClickListener {
        fragment.onAuth?.invoke()
      }

      fragment.requireView().findViewById<Button>(R.id.retry_btn).setOnClickListener {
        fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.GONE
        fragment.requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE
        fragment.model.fetchData()
      }

      v.findViewById<TextView>(R.id.cat_title).also {
        it.text = fragment.catName
      }

      fragment.requireView().findViewById<LinearLayout>(R.id.status_cont).visibility = View.INVISIBLE

      // catId and catName are lateinit and must be set before init runs. The model is scoped to
      // this fragment, and _packs is observed with both observers.
      fragment.model = ViewModelProvider(fragment).get(PacksModel::class.java)
      fragment.model._packs.observe(
          fragment.viewLifecycleOwner,
          PacksDataObserver(fragment),
          PacksListObserver(fragment)
      )
      fragment.model.fetchPacks(fragment.catId, fragment.extraPack)
      fragment.extraPack = null
    }
  }
}
