/*
 * Shows a list of packs for one category and tag, and opens pack previews, pack detail sheets and
 * tag panels over it. onCreateView binds the layout into a GameBinding, then, either at once or
 * after the first layout pass through LayoutReadyListener, wires the views, binds PacksViewModel,
 * sets its query from catId and tagId and fetches data. Pack lists reach the fragment as LiveData
 * updates observed with the view's lifecycle. The show methods build a DialogHelper or
 * DetailPanel, attach callbacks that hold this fragment, and bind a PackPreviewState that sets
 * which pack and footer mode are shown.
 */
package app.selector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.callbacks.ActionSheet
import app.callbacks.ActionUnfavourite
import app.callbacks.ClickHandler
import app.callbacks.LoadMoreAction
import app.callbacks.NavigationClickListener
import app.callbacks.SheetPlayAction
import app.ui.callbacks.DispatchCallback
import app.ui.callbacks.NavCallbackAction
import app.game.callbacks.ScreenUpdateCallback
import app.blitz.NavClickListener
import app.packs.DialogHelper
import app.selector.fragment.TagPanel
import app.selector.model.PacksViewModel
import app.selector.actions.BackNavigationAction
import app.selector.actions.SelectorMenuAction
import app.selector.actions.SignInOrLoadAction
import app.selector.actions.SourceSelectionHandler
import app.home.rows.HomeRowAdapter
import app.home.rows.PackAdapter
import app.layout.SpacingItemDecoration
import app.ui.GameBinding
import app.ui2.DialogView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import puzzle.support.GalleryCatalog
import app.settings.AppSettings
import app.selector.TagUpdater

class GameFragment : Fragment() {

    lateinit var viewBinding: GameBinding
    lateinit var listModel: PacksViewModel

    /**
     * Category key used for the query; the values "~USER" and "~downloaded" turn off editing in
     * showPackPreview.
     */
    var catId: String = "no_cat"
    /**
     * Optional tag filter passed into the query alongside catId; null is allowed.
     */
    var tagId: String? = null
    val loadedItems = ArrayList<Any>()
    /**
     * Saved state for the next preview: when set, showPackPreview binds it instead of building a
     * fresh state, then clears it, so it is used once.
     */
    var pendingPreview: DialogHelper.PackPreviewState? = null
    /**
     * The preview currently in use; any previous one is dismissed before a new one replaces it.
     */
    var packPreview: DialogHelper? = null
    var packSheet: DetailPanel? = null
    /**
     * Supplies the header title; without it the title reads "Unknown Tab".
     */
    var selectedTab: HomeRowAdapter.IdNamePair? = null
    var tabState: PackAdapter? = null
    var adapterState: BackNavigationAction? = null
    var adapterState2: DispatchCallback? = null
    /**
     * authListener goes only to the detail sheet and premiumListener to both the preview and the
     * sheet; either may be null.
     */
    var authListener: SelectorMenuAction? = null
    var premiumListener: SignInOrLoadAction? = null
    var filterState: SourceSelectionHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_game, container, false)
        val back = findRequiredView<Button>(view, R.id.back)
        // The header, header_text and icon results are unused, but each lookup still throws if
        // that view is absent.
        findRequiredView<LinearLayout>(view, R.id.header)
        findRequiredView<TextView>(view, R.id.header_text)
        val title = findRequiredView<TextView>(view, R.id.title)
        findRequiredView<ImageView>(view, R.id.icon)
        val list = findRequiredView<RecyclerView>(view, R.id.list)
        val progress = findRequiredView<ProgressBar>(view, R.id.progress)
        val premium = findRequiredView<Button>(view, R.id.premium)
        val filter = findRequiredView<Button>(view, R.id.filter)
        val loadMore = findRequiredView<LinearLayout>(view, R.id.load_more)
        val loadProgress = findRequiredView<TextView>(view, R.id.load_progress)
        val root = view as ConstraintLayout
        viewBinding = GameBinding(
            root,
            back,
            title,
            list,
            progress,
            premium,
            filter,
            loadMore,
            loadProgress
        )
        // Set up once the root has been laid out
        if (!root.isLaidOut || root.isLayoutRequested) {
            // Before the first layout pass, setup is deferred; the listener removes itself and
            // runs the same steps as the else branch.
            root.addOnLayoutChangeListener(LayoutReadyListener(this))
        } else {
            setupViews(this)
            // This must run before listModel is touched, since listModel is lateinit and reading
            // it earlier throws UninitializedPropertyAccessException.
            GameFragment.bindViewModel(this)
            listModel.currentCategory = PacksViewModel.PackQuery(0, catId, tagId)
            listModel.fetchData()
        }
        return viewBinding.root
    }

    /**
     * Finds a child by id and throws a NullPointerException naming the missing resource, so a
     * layout mismatch fails at inflation time.
     */
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Replaces any open preview with a new DialogHelper added to this fragment's root, sized from
     * the display height.
     */
    fun showPackPreview(data: GetPacksResponse.PackData, index: Int) {
        packPreview?.let { DialogView.dismissAll(it) }
        val displaySize = GalleryCatalog.getDisplaySize(requireContext()).y
        val appSettings = AppSettings.instance
        // Height is 95% of the display in compact layout, and width is that height times about
        // 1.342; for example, a 2000 px display in compact mode gives height 1900 and width 2549.
        val displaySize2 = (displaySize * if (appSettings.compactLayout) 0.95f else 1f).toInt()
        val displaySize3 = (displaySize2 * 1.1666666f * 1.15f).toInt()
        val constraintLayout = requireView() as ConstraintLayout
        val packPreviewHelper = DialogHelper(requireContext())
        packPreview = packPreviewHelper
        packPreviewHelper.setSize(displaySize3, displaySize2)
        // Footer mode: playable packs keep SELECTOR, and a token or ad-or-tokens cost picks
        // THREE_BUTTONS. More than five images overrides this with PREMIUM, and active premium
        // data forces SELECTOR. For example, a locked token pack with 8 images shows PREMIUM, or
        // SELECTOR when premium is active.
        var previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        if (data.status == GetPacksResponse.PackData.STATUS_PLAYABLE || data.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY) {
            previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        } else {
            val costType = data.cost.type
            if (costType == GetPacksResponse.PackCost.TYPE_TOKENS || data.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS) {
                previewMode = PackPreviewFooter.PreviewMode.THREE_BUTTONS
            }
            val imageCount = data.imgs.size
            if (imageCount > 5) {
                previewMode = PackPreviewFooter.PreviewMode.PREMIUM
            }
        }
        if (PremiumManager.premiumData?.active == true) {
            previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        }
        val appSettings2 = AppSettings.instance
        // Editing is allowed only when it is enabled in settings and the category is neither
        // "~USER" nor "~downloaded".
        val editable = appSettings2.editingEnabled && (catId != "~USER" && (catId != "~downloaded"))
        val notDownloaded = !DownloadManager.isUidDownloaded(data.id)
        // Callbacks are created fresh for each preview and hold a reference to this fragment.
        packPreviewHelper.setOnPlay(CardSelectAction(1, this))
        packPreviewHelper.setOnAuth(SheetAuthActivity(1, this))
        packPreviewHelper.setOnDismiss(ActionSheet(1, this))
        packPreviewHelper.setOnFav(ActionFavourite(this, 2))
        packPreviewHelper.setOnUnfav(ActionUnfavourite(2, this))
        packPreviewHelper.setOnDownload(ActionDownload(this, 2))
        packPreviewHelper.setOnTagSelected(ActionFavourite(this, 0))
        packPreviewHelper.setOnPremium(premiumListener)
        packPreviewHelper.setOnPackData(GameDataRouter(this, data, index))
        val packPreviewState1 = pendingPreview
        if (packPreviewState1 != null) {
            packPreviewHelper.bindState(packPreviewState1)
        } else {
            val packPreviewState2 = DialogHelper.PackPreviewState()
            packPreviewState2.type = DialogHelper.PackType.REGULAR
            packPreviewState2.packId = data.id
            packPreviewState2.index = index
            packPreviewState2.notDownloaded = notDownloaded
            packPreviewState2.editable = editable
            packPreviewState2.previewMode = previewMode
            packPreviewHelper.bindState(packPreviewState2)
        }
        // The preview is added as a child of the root ConstraintLayout before show() is called.
        constraintLayout.addView(packPreview)
        packPreview?.show()
        pendingPreview = null
    }

    /**
     * Opens the detail sheet for a path of the form id or id/index inside the activity's details
     * container. It returns without doing anything if the fragment is detached or the container is
     * missing.
     */
    fun showPackSheet(path: String) {
        val parts = path.split("/")
        val packId = parts[0]
        // An index is read only when the path has exactly two parts: "abc/3" gives pack abc at
        // index 3, while "abc" and "a/b/c" give index 0. A non-numeric second part makes toInt
        // throw NumberFormatException.
        val index = if (parts.size == 2) parts[1].toInt() else 0
        val hostActivity = activity ?: return
        val container = hostActivity.findViewById<FrameLayout>(R.id.details) ?: return
        packPreview?.let { DialogView.dismissAll(it) }
        packSheet?.dismiss()
        if (packSheet != null) return
        val height = container.measuredHeight.toFloat()
        val appSettings = AppSettings.instance
        // Sized from the container's measured height, not the display: a 1000 px container in
        // compact mode gives height 950 and width 1274, and an unmeasured container gives zero.
        val sheetHeight = (height * (if (appSettings.compactLayout) 0.95f else 1f)).toInt()
        val sheetWidth = (sheetHeight * 1.1666666f * 1.15f).toInt()

        val detailPanel = DetailPanel(requireContext(), sheetWidth, sheetHeight)
        packSheet = detailPanel
        val detailHelper = detailPanel.helper
        detailHelper?.setOnTagSelected(CardSelectAction(0, this))
        detailHelper?.setOnFav(LoadMoreAction(2, this))
        detailHelper?.setOnUnfav(ActionFavourite(this, 1))
        detailHelper?.setOnDownload(TagUpdater(1, this))
        detailHelper?.setOnUnlock(ActionDownload(this, 1))
        detailHelper?.setSize(sheetWidth, sheetHeight)
        detailHelper?.setOnPackData(SheetPlayActionAction(detailHelper, packId, index, this))
        detailHelper?.setOnAuth(authListener)
        detailHelper?.setOnPremium(premiumListener)
        detailHelper?.setOnPlay(SheetPlayAction(3, this))
        packSheet?.onClose = NavSheetAction(0, this)
        // Only packId is set on this state; index is handed to the pack-data callback instead.
        val state = DialogHelper.PackPreviewState()
        state.packId = packId
        if (detailHelper != null) {
            detailHelper.getView().visibility = 0
            val view = detailHelper.getView()
            detailHelper.addView(view as ViewGroup)
            detailHelper.bindState(state)
        }
    }

    /**
     * Shows the panel under the fragment tag "tag_panel", reusing the model of a panel that is
     * already showing.
     */
    fun showTagPanel(tag: Tag) {
        val hostActivity = activity ?: return
        val existingPanel = hostActivity.supportFragmentManager.findFragmentByTag("tag_panel") as TagPanel?
        if (existingPanel != null) {
            // TagPanel's init resets the shared model's tag and paging. The old panel's callback
            // field is cleared before it is dismissed and the new panel is shown under the same
            // tag.
            val tagPanel = TagPanel(tag, existingPanel.model)
            tagPanel.onPackCallback = NavCallbackAction(1, this)
            existingPanel.onPackCallback = null
            existingPanel.dismiss()
            tagPanel.show(hostActivity.supportFragmentManager, "tag_panel")
        } else {
            val tagPanel = TagPanel(tag, null)
            tagPanel.onPackCallback = PackIdCallback(this)
            tagPanel.show(hostActivity.supportFragmentManager, "tag_panel")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the store clears PacksViewModel, so the next view gets a new instance from
        // bindViewModel.
        viewModelStore.clear()
    }

    companion object {
        /**
         * Scopes PacksViewModel to this fragment's own store and observes packs with the view
         * lifecycle, so updates stop when the view is destroyed.
         */
        fun bindViewModel(fragment: GameFragment) {
            fragment.listModel = ViewModelProvider(
                fragment.viewModelStore,
                fragment.defaultViewModelProviderFactory,
                fragment.defaultViewModelCreationExtras
            )[PacksViewModel::class.java]
            fragment.listModel.packs.observe(
                fragment.viewLifecycleOwner,
                Observer(ScreenUpdateCallback(1, fragment))
            )
        }

        fun setupViews(fragment: GameFragment) {
            val tabName = fragment.selectedTab?.pairName ?: "Unknown Tab"
            fragment.viewBinding.title.text = tabName
            // INVISIBLE hides the load-more row but keeps its space in the layout.
            fragment.viewBinding.loadMore.visibility = View.INVISIBLE
            val layoutManager = LinearLayoutManager(fragment.context)
            fragment.viewBinding.list.layoutManager = layoutManager
            fragment.viewBinding.list.itemAnimator = DefaultItemAnimator()
            // No off-screen view cache, and fixed size tells RecyclerView that content changes
            // don't resize the list itself.
            fragment.viewBinding.list.setItemViewCacheSize(0)
            fragment.viewBinding.list.setHasFixedSize(true)
            // 32 dp converted to pixels (for example, 64 at density 2.0) goes in as the third
            // argument.
            val spacing = SpacingItemDecoration(0, 0, (32f * fragment.resources.displayMetrics.density).toInt(), 1)
            fragment.viewBinding.list.addItemDecoration(spacing)
            fragment.viewBinding.back.setOnClickListener(
                NavClickListener(3, fragment)
            )
            fragment.viewBinding.filter.setOnClickListener(
                NavigationClickListener(5, fragment)
            )
            fragment.viewBinding.premium.setOnClickListener(
                ClickHandler(4, fragment)
            )
        }
    }

}
