package app.selector

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.picker.SearchDropdownAdapter
import app.packs.DialogHelper
import app.selector.actions.CategorySelectedHandler
import app.selector.actions.GoogleSignInAction
import app.selector.actions.HeaderSelectHandler
import app.selector.actions.RefreshOrSignInAction
import app.selector.actions.SelectorActivityAction
import app.selector.actions.TabSetupAction
import app.selector.fragment.TagPanel
import app.selector.model.SearchModel
import app.selector.model.SearchPacksContinuation
import app.ui.SearchBinding
import app.ui.callbacks.FragmentClickCallback
import app.ui.callbacks.FragmentDispatchCallback
import app.callbacks.ActivityActionTask2
import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackFunction
import app.callbacks.GameUiCallback
import app.callbacks.ListUpdateCallback
import app.callbacks.PanelUiCallback
import app.callbacks.ResponseDispatcher
import app.callbacks.ResultDispatcher
import app.callbacks.SelectorUiCallback
import app.handlers.DownloadHandler
import app.home.rows.PackAdapter
import app.settings.AppSettings
import app.util.CoroutineLauncher
import app.ui2.DialogView
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.InstantAutoComplete
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import kotlinx.coroutines.Dispatchers
import puzzle.support.GalleryCatalog

class GameFragment2(val tabIndex: Int) : Fragment() {

    lateinit var model: SearchModel
    var galleryAdapter: GoogleSignInAction? = null
    val items = ArrayList<Any>()
    var dialogHolder: PackAdapter? = null
    var bottomSheet: CategorySelectedHandler? = null
    var tagFilter: HeaderSelectHandler? = null
    var authListener: RefreshOrSignInAction? = null
    var premiumListener: SelectorActivityAction? = null
    lateinit var viewBinding: SearchBinding
    var packPanel: DialogHelper? = null
    var pendingPackData: DialogHelper.PackPreviewState? = null
    var expandedPanel: DetailPanel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        val backButton: Button = requireChild(view, R.id.backbutton)
        val loaderPanel: View = requireChild(view, R.id.loader_panel)
        // Looked up only so a missing view fails here; the result is not kept.
        requireChild<ImageView>(view, 2131362120)
        val packResults: RecyclerView = requireChild(view, R.id.packresults)
        val progressBar: ProgressBar = requireChild(view, R.id.pBar)
        val searchButton: Button = requireChild(view, R.id.searchbutton)
        // Same presence check as above; the view is not stored in the binding.
        requireChild<ConstraintLayout>(view, 2131362309)
        val searchClearLayout: FrameLayout = requireChild(view, R.id.searchClearLayout)
        val searchInput: InstantAutoComplete = requireChild(view, R.id.searchInput)
        val searchClear: ImageButton = requireChild(view, R.id.searchClear)
        val topToolbar: LinearLayout = requireChild(view, R.id.topToolbar)
        val noResults: TextView = requireChild(view, R.id.noresults)
        // The root is cast to ConstraintLayout, so a layout whose root is any other type throws
        // here.
        viewBinding = SearchBinding(
            view as ConstraintLayout,
            backButton,
            loaderPanel,
            packResults,
            progressBar,
            searchButton,
            searchClearLayout,
            searchInput,
            searchClear,
            topToolbar,
            noResults
        )
        return view
    }

    // Finds a required child view, failing the same way a generated view binding does.
    private fun <T : View> requireChild(root: View, id: Int): T =
        root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    val searchWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Does nothing until the input has a dropdown adapter. The clear button is enabled only
        // while the input holds text, and the adapter is told about an empty query before
        // refiltering.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (viewBinding.searchInput.adapter != null) {
                val adapter: SearchDropdownAdapter = viewBinding.searchInput.adapter as SearchDropdownAdapter

                val length = viewBinding.searchInput.getText().toString().length
                viewBinding.searchClear.setEnabled(length > 0)

                adapter.queryEmpty = viewBinding.searchInput.getText().length == 0
                SearchDropdownAdapter.SearchDropdownFilter(adapter).filter("~~~~")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        n().a()
    }

    /**
     * Falls back to a new unattached view when the fragment view is gone, so the call does not
     * fail on a null view.
     */
    fun hideKeyboard() {
        val m = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        m.hideSoftInputFromWindow((view ?: View(context)).windowToken, 0)
    }

    fun searchPacks(index: String) {
        // Loader stays visible and results hidden until the search completes elsewhere.
        viewBinding.loaderPanel.visibility = View.VISIBLE
        viewBinding.packresults.visibility = View.INVISIBLE
        val constraint = viewBinding.searchInput.text.toString()
        // The query is the current input text; the search runs on the IO dispatcher inside the
        // model's scope.
        CoroutineLauncher.launch(model.viewModelScope, Dispatchers.IO, null, SearchPacksContinuation(constraint,
            JigsawDatabase.getInstance(null).tagsDao, model, index, null), 2)

    }

    /**
     * Replaces any open preview, so at most one pack panel is shown at a time.
     */
    fun showPackPreview(packData: GetPacksResponse.PackData, position: Int) {
        if (packPanel != null) {
            DialogView.dismiss(packPanel)
        }
        val point = GalleryCatalog.getDisplaySize(requireActivity())
        // Panel width is height × 1.1666666 × 1.15. With a display height of 2000, compact mode
        // gives 1900 high and 2549 wide; otherwise 2000 high and 2683 wide.
        val defaultHeight: Int =
            (point.y * if (AppSettings.getInstance().isCompact()) 0.95f else 1.0f).toInt()
        val factor = 1.15f
        val ratio = 1.1666666f
        val hOffset = (defaultHeight * ratio * factor).toInt()
        val v = requireView() as ConstraintLayout
        packPanel = DialogHelper(requireActivity())

        packPanel?.setSize(hOffset, defaultHeight)

        // Playable packs use SELECTOR. Other packs use THREE_BUTTONS for token or ad-or-token
        // costs and SELECTOR for anything else. More than 5 images overrides both with PREMIUM.
        var previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        if (packData.status == GetPacksResponse.PackData.STATUS_PLAYABLE ||
            packData.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY ) {
            previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        } else {
            previewMode = if (packData.cost.type == GetPacksResponse.PackCost.TYPE_TOKENS ||
                packData.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS
            ) PackPreviewFooter.PreviewMode.THREE_BUTTONS else PackPreviewFooter.PreviewMode.SELECTOR
            if (packData.imgs.size > 5) previewMode = PackPreviewFooter.PreviewMode.PREMIUM
        }
        // An active premium subscription overrides every rule above with SELECTOR.
        if (PremiumManager.getPremiumData()?.active == true) {
            previewMode = PackPreviewFooter.PreviewMode.SELECTOR
        }
        val needsDownload = !DownloadManager.isUidDownloaded(packData.id)

        packPanel?.setOnPlay(GameUiCallback(3, this))
        packPanel?.setOnAuth(ActivityActionTask2(1, this))
        packPanel?.setOnDismiss(ScaleAction(1, this))
        packPanel?.setOnFav(CallbackDispatcher(3, this))
        packPanel?.setOnUnfav(PanelUiCallback(2, this))
        packPanel?.setOnDownload(TabSetupAction(1, this))
        packPanel?.setOnPremium(premiumListener)

        packPanel?.setOnTagSelected(SelectorUiCallback(4, this))
        packPanel?.setOnPackData(PackSelectCallback(this, packData, position))

        // A stored state takes priority over one built from packData. It is used for this one
        // panel only and cleared after showing.
        if (pendingPackData != null) {
            packPanel?.setState(pendingPackData)
        } else {
            val packPreviewState: DialogHelper.PackPreviewState = DialogHelper.PackPreviewState()
            packPreviewState.type = DialogHelper.PackType.REGULAR
            packPreviewState.packId = packData.id
            packPreviewState.index = position
            packPreviewState.needsDownload = needsDownload
            packPreviewState.showFooter = true
            packPreviewState.previewMode = previewMode
            packPanel?.setState(packPreviewState)
        }
        // The panel is added to the fragment's root view before show() is called.
        v.addView(packPanel)
        packPanel?.show()
        pendingPackData = null
    }


    /**
     * Link format is "uid" or "uid/index". "abc/3" gives uid "abc" and index 3, while "abc" or
     * "a/b/c" give index 0. A non-numeric index throws NumberFormatException.
     */
    fun openPackFromLink( packId: String ) {
        val parsePack = packId.split("/")
        val packUid = parsePack[0]
        val packIndex = if( parsePack.size == 2 ) Integer.valueOf(parsePack[1])!!.toInt() else 0


        // Nothing happens when the activity has no detailPackFrame.
        val galleryFrame = activity?.findViewById<FrameLayout>(R.id.detailPackFrame)
        if (galleryFrame != null) {
            if (packPanel != null) {
                DialogView.dismiss(packPanel)
            }

            if( expandedPanel != null )
                expandedPanel?.dismiss()

            if (expandedPanel == null) {
                // Sized from the frame's measured height with the same ratio as showPackPreview,
                // so the frame must already be measured; an unmeasured frame gives 0×0.
                val pHeight: Int =
                    (galleryFrame.measuredHeight * if (AppSettings.getInstance().isCompact()) 0.95f else 1.0f).toInt()
                val scaleFactor = 1.15f
                val wOffset = 1.1666666f
                val pWidth = (pHeight * wOffset * scaleFactor).toInt()
                expandedPanel = DetailPanel(requireActivity(), pWidth, pHeight)
                val panelHelper: DialogHelper? = expandedPanel?.dialogHelper

                panelHelper?.setOnTagSelected(SelectorCallback(1, this))
                panelHelper?.setOnFav(ResultDispatcher(4, this))
                panelHelper?.setOnUnfav(ResponseDispatcher(3, this))
                panelHelper?.setOnDownload(DownloadHandler(2, this))
                packPanel?.setOnUnlock(SelectorFragment2(2, this))

                panelHelper?.setSize(pWidth, pHeight)

                panelHelper?.setOnPackData(SelectorPackDataCallback(panelHelper, packUid, packIndex, this))

                panelHelper?.setOnAuth(authListener)
                panelHelper?.setOnPremium(premiumListener)

                panelHelper?.setOnPlay( ListUpdateCallback(4, this) )

                expandedPanel?.onClose = CallbackFunction(3, this)

                // Only the uid is set here; packIndex reaches the panel through the pack data
                // callback.
                val previewData2 = DialogHelper.PackPreviewState()
                previewData2.packId = packUid

                if (panelHelper != null) {
                    panelHelper.view.visibility = View.VISIBLE
                    panelHelper.addView(panelHelper.view as ViewGroup)
                    panelHelper.setState(previewData2)
                }
            }
        }
    }


    /**
     * Keeps a single tag panel under the "tag_panel" tag.
     */
    fun showTagPanel(tag: Tag) {
        val session = activity

        if( session != null) {
            var tagPanel: TagPanel? = null

            val fragManager: FragmentManager = session.supportFragmentManager
            val tagPanelCheck = (fragManager.findFragmentByTag("tag_panel") as TagPanel?)


            // A new panel reuses the open panel's model. The old panel's pack callback is cleared
            // before it is dismissed, so it no longer reports packs to this fragment.
            if (tagPanelCheck != null) {
                tagPanel = TagPanel(tag, tagPanelCheck.model)

                tagPanel.onPackCallback = FragmentClickCallback(1, this)
                tagPanelCheck.onPackCallback = null
                tagPanelCheck.dismiss()
            } else {
                tagPanel = TagPanel(tag, null)
                tagPanel.onPackCallback = FragmentDispatchCallback(2, this)
            }

            tagPanel.show(session.supportFragmentManager, "tag_panel")
        }
    }
}
