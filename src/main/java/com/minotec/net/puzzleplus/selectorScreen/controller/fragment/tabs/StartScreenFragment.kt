/*
 * Runs the home tab: CatsAdapter rows built from StartTabModel, starting with a shortcut row and
 * followed by a header and items row per category. fetchData builds the whole adapter. Later
 * updates swap the history or recommendation rows, or patch the shortcut row in place, and each
 * returns early until fetchData has built an adapter. showPackPreview opens a preview from an item
 * uid and fills it once the pack's data arrives. The host wires the on* callbacks and must call
 * fetchData after the view exists.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.CategoryRowViewHolder
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.misc.DividerDecorator
import com.minotec.net.puzzleplus.selectorScreen.model.StartTabModel
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView

/**
 * The first (home) tab: rows of categories, the user's history and recommendations over
 * StartTabModel, with the menu, notification and search buttons on top.
 */
class StartScreenFragment : Fragment() {

    /**
     * Set in onCreateView.
     */
    lateinit var list: RecyclerView
    /**
     * Stays null until fetchData's answer builds it.
     */
    var adapter: CatsAdapter? = null
    var packPreview: PackPreviewView? = null
    lateinit var model: StartTabModel
    /**
     * The same preferences file the preloader opens; it keeps latestNotificationUpdate for the
     * badge.
     */
    lateinit var options: SharedPreferences

    var onMenu: (() -> Unit)? = null
    var onNotes: (() -> Unit)? = null
    var onSearch: (() -> Unit)? = null
    var onShowTab: ((CatsAdapter.TabData) -> Unit)? = null
    var onAuth: (() -> Unit)? = null
    var onPremium: (() -> Unit)? = null
    var onSave: ((SaveHeader) -> Unit)? = null
    var onPlay: ((GameDataLoader.GameData, SelectorActivity.StartFrom) -> Unit)? = null
    var onCatUpdate: ((String, List<String>?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tab_categories, container, false)
        list = view.findViewById(R.id.list)
        view.findViewById<View>(R.id.progress).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.menu_btn).setOnClickListener { onMenu?.invoke() }
        view.findViewById<View>(R.id.notes_btn).setOnClickListener { onNotes?.invoke() }
        view.findViewById<View>(R.id.search_btn).setOnClickListener { onSearch?.invoke() }

        model = ViewModelProvider(this)[StartTabModel::class.java]
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.itemAnimator = DefaultItemAnimator()
        list.setItemViewCacheSize(0)
        list.setHasFixedSize(true)
        // Spacing in raw pixels below the last row only.
        val density = inflater.context.resources.displayMetrics.density
        list.addItemDecoration(DividerDecorator(0, 0, (density * 32).toInt(), 1))

        options = inflater.context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
        return view
    }

    /**
     * Rebuilds every row from the server's categories (or, offline, from the downloaded packs):
     * the first row holds the blitz and the tab entries, then one header and one items row per
     * category.
     */
    fun fetchData() {
        // Does nothing when called before the view exists or after it is gone.
        val view = view ?: return
        view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
        model.fetchData { data ->
            val v = this.view ?: return@fetchData
            v.findViewById<View>(R.id.progress).visibility = View.INVISIBLE
            val context = context ?: return@fetchData
            val rows = mutableListOf<CatsAdapter.Row>()
            // The first row: blitz, favourites, downloaded and own images.
            val first = mutableListOf<CatsAdapter.CatItem>()
            // The blitz tile appears only while blitzData is present.
            if (AppData.instance.blitzData != null) first.add(CatsAdapter.BlitzItem())
            // The favourites tile takes the first "~USER" category's name, and its icon from that
            // category's first item. Without such a category there is no tile.
            data?.cats?.firstOrNull { it.cat_type == "~USER" }?.let {
                first.add(CatsAdapter.TabItem(it.name, "~USER", it.items.firstOrNull()?.uid))
            }
            // The downloaded tile appears only once some pack is downloaded, while the own-images
            // tile is always added.
            if (DownloadManager.dPacks.isNotEmpty()) first.add(CatsAdapter.TabItem(getString(R.string.cat_downloaded), "~downloaded", null))
            first.add(CatsAdapter.TabItem(context.getString(R.string.cat_my_images), "~my_images", null))
            rows.add(CatsAdapter.ItemsRow(first, "~first_row"))
            // "~USER" is left out here because it already sits in the first row. Example:
            // categories [~USER, ~history, X] give 5 rows: the first row, then a header and an
            // items row each for ~history and X.
            data?.cats?.filter { it.cat_type != "~USER" }?.forEach { cat -> addCatRows(context, rows, cat) }
            // The adapter gets the list's width as measured at this moment.
            adapter = CatsAdapter(context, rows, list.measuredWidth).also {
                // Only pack tiles open a preview; other tiles are not handled by onPack.
                it.onPack = { item -> if (item is CatsAdapter.PackItem) showPackPreview(item.uid) }
                it.onShowTab = { tab -> onShowTab?.invoke(tab) }
                it.onSave = { save -> onSave?.invoke(save) }
            }
            list.adapter = adapter
        }
    }

    /**
     * Inserts the header at index at and the items row right after it, keeping the pair adjacent
     * and shifting later rows down. By default both go at the end.
     */
    private fun addCatRows(context: Context, rows: MutableList<CatsAdapter.Row>, cat: GetNewCatsResponse.Cat, at: Int = rows.size) {
        val header = when (cat.cat_type) {
            "~history" -> CatsAdapter.HeaderRow(context.getString(R.string.cat_history), R.drawable.ic_rec_played, cat.cat_type, true)
            "~recommend" -> CatsAdapter.HeaderRow(context.getString(R.string.cat_recommend), R.drawable.ic_star, cat.cat_type, true)
            // Themes are categories, each tile opening its own: their row has no "see all".
            else -> CatsAdapter.HeaderRow(cat.name, R.drawable.ic_star, cat.cat_type, cat.cat_type != "~theme")
        }
        val items = cat.items.map { item ->
            when {
                // A saved game wins over the theme and pack cases. Missing names, categories or
                // uids become "".
                item.save != null -> CatsAdapter.SaveItem(item.save)
                // Themes open their category; every other row holds packs.
                cat.cat_type == "~theme" -> CatsAdapter.TabItem(item.name ?: "", item.cat ?: "", item.uid)
                else -> CatsAdapter.PackItem(item.uid ?: "", item.name ?: "", item.tag)
            }
        }.toMutableList<CatsAdapter.CatItem>()
        rows.add(at, header)
        rows.add(at + 1, CatsAdapter.ItemsRow(items, cat.cat_type))
    }

    /**
     * Replaces the history row with the saves read again from the database.
     */
    fun updateHistory() {
        val adapter = adapter ?: return
        // Skeletons stand in for the history row until the model answers.
        adapter.setSkeletons("~history")
        model.getHistoryRow { cat -> replaceRow("~history", cat) }
    }

    fun updateRecomms() {
        val adapter = adapter ?: return
        // Offline, the recommendation row is removed and nothing is fetched.
        if (!AppData.instance.online) return adapter.deleteRowsById("~recommend")
        adapter.setSkeletons("~recommend")
        model.getRecommRow { cat -> replaceRow("~recommend", cat) }
    }

    private fun replaceRow(catId: String, cat: GetNewCatsResponse.Cat?) {
        val adapter = adapter ?: return
        val context = context ?: return
        // The row's index is taken before deleting, so the new pair goes back in the same place,
        // or at the end if the row was absent. Example: history at index 1 is deleted, then
        // reinserted as rows 1 and 2, and 2 rows from 1 are reported inserted.
        val index = adapter.rows.indexOfFirst { it.catId == catId }
        // A missing row (no history any more) is removed rather than left with skeletons.
        if (index >= 0) adapter.deleteRowsById(catId)
        // A null or empty category leaves the row removed.
        if (cat == null || cat.items.isEmpty()) return
        val at = if (index >= 0) index else adapter.rows.size
        addCatRows(context, adapter.rows, cat, at)
        adapter.notifyItemRangeInserted(at, 2)
    }

    /**
     * The favourites entry of the first row shows the icon of the last faved pack (null clears it).
     */
    fun updateFavs(iconUid: String?) {
        val adapter = adapter ?: return
        adapter.rows.forEachIndexed { i, row ->
            if (row is CatsAdapter.ItemsRow && row.catId == "~first_row") {
                // Only a row whose view holder is currently bound has its inner item refreshed;
                // any other row shows the new icon when it is bound again.
                row.items.forEachIndexed { j, item ->
                    if (item is CatsAdapter.TabItem && item.tabId == "~USER") {
                        item.iconUid = iconUid
                        (adapter.parentRecyclerView?.findViewHolderForAdapterPosition(i) as? CategoryRowViewHolder)
                            ?.list?.adapter?.notifyItemChanged(j)
                    }
                }
            }
        }
    }

    fun updateDownloaded() {
        val adapter = adapter ?: return
        adapter.rows.forEachIndexed { i, row ->
            if (row is CatsAdapter.ItemsRow && row.catId == "~first_row") {
                // The downloaded tile is added once, just before the own-images tile or at the end
                // if that tile is missing. The row is re-notified even when nothing was added.
                if (row.items.none { it is CatsAdapter.TabItem && it.tabId == "~downloaded" } && DownloadManager.dPacks.isNotEmpty()) {
                    val at = row.items.indexOfFirst { it is CatsAdapter.TabItem && it.tabId == "~my_images" }.takeIf { it >= 0 } ?: row.items.size
                    row.items.add(at, CatsAdapter.TabItem(getString(R.string.cat_downloaded), "~downloaded", null))
                }
                adapter.notifyItemChanged(i)
            }
        }
    }

    /**
     * The badge shows while the server's latest notification update differs from the one stored
     * by the last check.
     */
    fun updateNotificationButton() {
        val view = view ?: return
        // The default of -1 shows the badge on the first check unless the server value is itself
        // -1.
        val seen = options.getLong("latestNotificationUpdate", -1L)
        view.findViewById<View>(R.id.notes_badge).visibility =
            if (AppData.instance.notesLatestUpdate != seen) View.VISIBLE else View.INVISIBLE
        // The current value is stored right away, so the badge shows only on the first call after
        // a change, and the next call hides it.
        options.edit().putLong("latestNotificationUpdate", AppData.instance.notesLatestUpdate).apply()
    }

    fun setEnabled(enabled: Boolean) {
        // While disabled, tile clicks are off and the spinner shows.
        adapter?.clickable?.on = enabled
        view?.findViewById<View>(R.id.progress)?.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
    }

    fun reloadPackPreview() {
        // Does nothing when no preview is open.
        packPreview?.reloadPack()
    }

    /**
     * Opens the preview of the pack an item belongs to; the item's uid is "pack/image".
     */
    fun showPackPreview(uid: String) {
        packPreview?.dismiss()
        // parts[0] is the pack id; a uid without "/" is taken whole as the pack id.
        val parts = uid.split("/")
        val screenSize = ViewConfig.getAppUsableScreenSize(requireContext()).y.toFloat()
        val smallP = (screenSize * (if (AppData.instance.isTablet) 0.95f else 1.0f)).toInt()
        val largeP = (smallP * 1.1666666f * 1.15f).toInt()
        val preview = PackPreviewView(requireContext()).also { it.setContentSize(largeP, smallP) }
        packPreview = preview
        // Play from here is tagged as started from the categories tab.
        preview.onPlay = { onPlay?.invoke(it, SelectorActivity.StartFrom.CATEGORIES) }
        preview.onAuth = { onAuth?.invoke() }
        preview.onPremium = { onPremium?.invoke() }
        preview.onFav = { onCatUpdate?.invoke("~USER", it) }
        preview.onUnfav = { onCatUpdate?.invoke("~USER", it) }
        preview.onDownload = { onCatUpdate?.invoke("~downloaded", null) }
        preview.setOnDismiss { packPreview = null }
        // The pack arrives by id: the state is applied again once its data is loaded.
        preview.onPackData = { pack ->
            preview.applyState(PackPreviewView.State().apply {
                type(PackPreviewView.Type.REGULAR)
                packData(pack)
                // Opens at the image whose uid equals the item's full uid; when none matches,
                // indexOfFirst's -1 becomes 0, the first image.
                img = pack.imgs.indexOfFirst { it.uid == uid }.coerceAtLeast(0)
                downloadable = pack.id !in DownloadManager.dUids
                favable = AppData.instance.online
                footer(footerType(pack))
            })
        }
        // The first state carries only the pack id; onPackData applies the full state once the
        // pack is loaded.
        preview.applyState(PackPreviewView.State().apply { deferredPack = parts[0] })
        (requireView() as ConstraintLayout).addView(preview)
        preview.show()
    }

    /**
     * Uses the same footer rules as the search tab. Active premium or a playable status gives
     * SELECTOR, then more than 5 images gives PREMIUM. Failing those, a tokens or ad-or-tokens
     * cost gives THREE_BUTTONS, else SELECTOR.
     */
    private fun footerType(pack: GetPacksResponse.PackData) =
        if (PremiumManager.premiumData?.active == true || pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE
            || pack.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY) PackPreviewFooter.FooterType.SELECTOR
        else if (pack.imgs.size > 5) PackPreviewFooter.FooterType.PREMIUM
        else if (pack.cost.type == GetPacksResponse.PackCost.TYPE_TOKENS || pack.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS)
            PackPreviewFooter.FooterType.THREE_BUTTONS
        else PackPreviewFooter.FooterType.SELECTOR
}
