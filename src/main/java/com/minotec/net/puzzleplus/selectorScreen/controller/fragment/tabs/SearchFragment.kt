/*
 * Runs the search tab: a box with tag suggestions, a list of the packs found, retry, sign-in and
 * back buttons, and a pack preview overlay. search reads the trimmed box text and hands it to
 * SearchModel, and the model's _packs is observed through two observers built around this
 * fragment. parseServerPacks turns packs into list rows, and populatePackMap counts the rows each
 * pack takes. The preview's actions go out through the on* callbacks, which the host sets; a
 * callback left null makes its button do nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.InstantAutoComplete
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackItem
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.SearchAdapter
import com.minotec.net.puzzleplus.selectorScreen.model.SearchModel
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView

/**
 * The search tab: a search box with tag suggestions above the packs found, listed as the packs
 * tab lists a category's packs.
 */
class SearchFragment(val _width: Int) : Fragment() {

    /**
     * Assigned in onCreateView; any earlier use throws.
     */
    lateinit var model: SearchModel
    /**
     * Holds one entry per pack id, paired with how many list items belong to that pack, in the
     * order the packs were first met.
     */
    val packMap = arrayListOf<Pair<String, Int>>()
    val items = arrayListOf<PackItem>()
    var adapter: PacksAdapter? = null
    var packPreview: PackPreviewView? = null
    var catId = "~search"
    var imgToShow = 0

    var onPlay: ((GameDataLoader.GameData) -> Unit)? = null
    var onAuth: (() -> Unit)? = null
    var onPremium: (() -> Unit)? = null
    var onBack: (() -> Unit)? = null
    var onCatUpdate: ((String, List<String>?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tab_search, container, false)
        model = ViewModelProvider(this)[SearchModel::class.java]
        // The tag list goes to the database as the tab opens, so that a query naming a tag searches by it.
        model.fetchTags(requireActivity()) {}
        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            itemAnimator = DefaultItemAnimator()
            // With no offscreen cache, a row scrolled back into view is rebound rather than reused
            // as it was.
            setItemViewCacheSize(0)
            setHasFixedSize(true)
        }
        // Both start INVISIBLE, keeping their space, until a search or retry changes them.
        view.findViewById<View>(R.id.status_cont).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.preloader).visibility = View.INVISIBLE
        view.findViewById<Button>(R.id.back_btn).setOnClickListener { onBack?.invoke() }
        view.findViewById<Button>(R.id.sign_in_btn).setOnClickListener { onAuth?.invoke() }
        // Retry refetches through model.fetchData rather than search, so the box text is not read
        // again.
        view.findViewById<Button>(R.id.retry_btn).setOnClickListener {
            view.findViewById<View>(R.id.status_cont).visibility = View.GONE
            view.findViewById<View>(R.id.preloader).visibility = View.VISIBLE
            model.fetchData()
        }
        val input = view.findViewById<InstantAutoComplete>(R.id.search_input)
        input.setAdapter(SearchAdapter(inflater.context))
        // AutoCompleteTextView puts the chosen suggestion into the box before calling this, so
        // search reads the suggestion's text.
        input.setOnItemClickListener { _, _, _, _ -> search(null) }
        // Returns true only for the search key, so any other editor action keeps its default
        // handling.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { search(null); true } else false
        }
        view.findViewById<View>(R.id.search_btn).setOnClickListener { search(null) }
        model._packs.observe(viewLifecycleOwner, PacksDataObserver(this), PacksListObserver(this))
        return view
    }

    /**
     * The adapter is disposed when the fragment is destroyed, not when its view is.
     */
    override fun onDestroy() {
        super.onDestroy()
        adapter?.dispose()
    }

    /**
     * Searches for the box's text; extraPack asks the server for that pack's state as well (an
     * open preview is refreshed with it). An empty query lists nothing.
     */
    fun search(extraPack: String?) {
        val view = requireView()
        val text = view.findViewById<InstantAutoComplete>(R.id.search_input).text.toString().trim()
        hideKeyboard()
        // A blank query, such as "   ", trims to empty. The list is cleared and paging stopped
        // without calling the server.
        if (text.isEmpty()) {
            model.status = SearchModel.MODEL_STATUS_IDLE
            model.hasMoreData = false
            model._packs.postValue(mutableListOf())
            return
        }
        view.findViewById<LinearLayout>(R.id.status_cont).visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE
        // The tags DAO lets the model match the query against the tags saved by fetchTags.
        model.searchPacks(text, JigsawDatabase(null).tagsDao(), extraPack)
    }

    fun hideKeyboard() {
        val m = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Without a fragment view, a new detached View supplies the window token.
        m.hideSoftInputFromWindow((view ?: View(context)).windowToken, 0)
    }

    /**
     * The same rows as the packs tab: a header, a body row per five images, separators between
     * bodies, and a trailing preloader while more pages exist.
     */
    fun parseServerPacks(packList: List<GetPacksResponse.PackData>, hasMoreData: Boolean): List<PackItem> {
        // Example: a pack with 12 images gives 12 / 5 = 2 bodies, so the rows are header, body 0,
        // separator, body 1. The 2 leftover images get no row, and a pack of 3 images gets only
        // its header. One trailing row ends the list: a preloader while more pages exist, else a
        // separator.
        return buildList {
            packList.forEach {
                // Writes faved onto the pack object itself, from whether its status is playable.
                it.faved = it.status == GetPacksResponse.PackData.STATUS_PLAYABLE
                val imgBatchesCount = it.imgs.size / 5
                add(PackItem(PackItem.Type.HEADER, 0, it))
                repeat(imgBatchesCount) { i ->
                    add(PackItem(PackItem.Type.BODY, i, it))
                    // Separators fall only between bodies, so a pack with a single body gets none.
                    if (imgBatchesCount > 1 && i != imgBatchesCount - 1) add(PackItem(PackItem.Type.SEPARATOR, 0, it))
                }
            }
            add(PackItem(if (hasMoreData) PackItem.Type.PRELOADER else PackItem.Type.SEPARATOR, 0, null))
        }
    }

    /**
     * Items without pack data, such as the trailing row, are not counted. Example: a header and
     * two bodies of pack "a" leave ("a", 3).
     */
    fun populatePackMap(adapterItem: PackItem) {
        val pack = adapterItem.packData ?: return
        val occurrence = packMap.indexOfFirst { it.first == pack.id }
        if (occurrence >= 0) packMap[occurrence] = Pair(pack.id, packMap[occurrence].second + 1)
        else packMap.add(Pair(pack.id, 1))
    }

    fun showPackPreview(pack: GetPacksResponse.PackData, atImg: Int) {
        // Only one preview is open at a time: the old one is dismissed, and the dismiss handler
        // clears the field.
        packPreview?.dismiss()
        val screenSize = ViewConfig.getAppUsableScreenSize(requireContext()).y.toFloat()
        // The preview is sized from the usable screen height, taken at 95% on tablets. Example: a
        // 1000 px phone gives smallP 1000 and largeP (1000 × 1.1666666 × 1.15).toInt() = 1341.
        val smallP = (screenSize * (if (AppData.instance.isTablet) 0.95f else 1.0f)).toInt()
        val largeP = (smallP * 1.1666666f * 1.15f).toInt()
        val preview = PackPreviewView(requireContext()).also { it.setContentSize(largeP, smallP) }
        packPreview = preview
        // The footer is chosen in order. Active premium, a playable status or a playable-locally
        // status gives SELECTOR; otherwise more than 5 images gives PREMIUM. Failing both, a
        // tokens or ad-or-tokens cost gives THREE_BUTTONS, and anything else SELECTOR. Example: a
        // locked 10-image pack without premium gets PREMIUM.
        val footerType = if (PremiumManager.premiumData?.active == true || pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE
            || pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY) PackPreviewFooter.FooterType.SELECTOR
        else if (pack.imgs.size > 5) PackPreviewFooter.FooterType.PREMIUM
        else if (pack.cost.type == GetPacksResponse.PackCost.TYPE_TOKENS || pack.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS)
            PackPreviewFooter.FooterType.THREE_BUTTONS
        else PackPreviewFooter.FooterType.SELECTOR
        preview.onPlay = { onPlay?.invoke(it) }
        preview.onAuth = { onAuth?.invoke() }
        preview.onPremium = { onPremium?.invoke() }
        // Faving and unfaving both report the "~USER" category with the list the preview passes; a
        // download reports "~downloaded" with null.
        preview.onFav = { onCatUpdate?.invoke("~USER", it) }
        preview.onUnfav = { onCatUpdate?.invoke("~USER", it) }
        preview.onDownload = { onCatUpdate?.invoke("~downloaded", null) }
        preview.setOnDismiss { packPreview = null }
        preview.applyState(PackPreviewView.State().apply {
            type(PackPreviewView.Type.REGULAR)
            packData(pack)
            img = atImg
            // A pack already in DownloadManager.dUids is offered no download, and faving is
            // allowed only while online.
            downloadable = pack.id !in DownloadManager.dUids
            favable = AppData.instance.online
            footer(footerType)
        })
        (requireView() as ConstraintLayout).addView(preview)
        preview.show()
    }
}
