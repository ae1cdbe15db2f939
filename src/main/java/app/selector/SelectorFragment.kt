package app.selector

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickDispatcher
import app.callbacks.ClickHandler
import app.callbacks.ClickHandler2
import app.callbacks.GameUiCallback
import app.callbacks.OfflineClickListener
import app.callbacks.ResultDispatcher
import app.callbacks.ToggleClickListener
import app.home.rows.HomeRowAdapter
import app.home.rows.SectionHolder
import app.layout.SpacingItemDecoration
import app.packs.DialogHelper
import app.selector.actions.FeatureHandler
import app.selector.actions.GoogleSignInAction
import app.selector.actions.HeaderSelectHandler
import app.selector.actions.SelectorAction
import app.selector.actions.SelectorMenuAction
import app.selector.actions.SubscriptionAction
import app.selector.actions.TabSetupAction
import app.selector.fragment.TagPanel
import app.selector.model.StartTabModel
import app.settings.AppSettings
import app.ui.SelectorMainBinding
import app.ui.callbacks.FragmentActionCallback
import app.ui.callbacks.FragmentClickCallback
import app.ui.callbacks.PackListCallback
import app.ui.callbacks.SelectorDataCallback
import app.ui2.DialogView
import app.util.ViewUtils
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity

class SelectorFragment : Fragment() {

    lateinit var list: RecyclerView
    @JvmField var adapter: HomeRowAdapter? = null
    @JvmField var puzzleView: DialogHelper? = null
    @JvmField var headerSelectHandler: HeaderSelectHandler? = null
    @JvmField var googleSignInAction: GoogleSignInAction? = null
    @JvmField var subscriptionAction: SubscriptionAction? = null
    @JvmField var packListCallback: PackListCallback? = null
    @JvmField var selectorDataCallback: SelectorDataCallback? = null
    @JvmField var featureHandler: FeatureHandler? = null
    @JvmField var tabSetupAction: TabSetupAction? = null

    @JvmField var selectorAction: SelectorAction? = null
    @JvmField var selectorMenuAction: SelectorMenuAction? = null
    @JvmField var detailPanel: DetailPanel? = null
    lateinit var model: StartTabModel
    lateinit var options: SharedPreferences

    lateinit var viewBinding: SelectorMainBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = SelectorMainBinding.inflate(inflater, container, false)
        list = viewBinding.homeList
        viewBinding.progressBar.visibility = View.INVISIBLE

        val sBtn = viewBinding.favouritesButton
        val tBtn = viewBinding.profileButton
        val zBtn = viewBinding.menuButton

        val settings = AppSettings.instance
        // Signed-out users get an inactive favourites button, hidden profile and menu, and a
        // visible subscribe button; listeners are attached only when signed in.
        if (!settings.isLoggedIn) {
            ViewUtils.setActive(sBtn, false)
            (tBtn.parent as View).visibility = View.INVISIBLE
            zBtn.visibility = View.INVISIBLE
            viewBinding.subscribeButton.visibility = View.VISIBLE
        } else {
            sBtn.setOnClickListener(ClickDispatcher(4, this))
            tBtn.setOnClickListener(ToggleClickListener(4, this))
            zBtn.setOnClickListener(SelectorClickListener(3, this))
        }

        val preferences = requireActivity().getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
        this.options = preferences
        return viewBinding.root
    }

    fun setupList() {
        // The model, layout manager, decoration and offline listener are set up once; later calls
        // only rebuild the row data and adapter, so repeated calls do not stack item decorations.
        if (!this::model.isInitialized) {
            model = ViewModelProvider(this)[StartTabModel::class.java]

            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            list.setLayoutManager(layoutManager)
            list.setItemAnimator(DefaultItemAnimator())
            list.setItemViewCacheSize(0)
            list.setHasFixedSize(true)

            // Falls back to a density of 1 so the spacing stays in raw pixels when the fragment is
            // detached.
            val density = context?.resources?.displayMetrics?.density ?: 1.0f

            val decoration = SpacingItemDecoration(
                0,
                0,
                (density * 32).toInt(),
                1
            )

            list.addItemDecoration(decoration)

            viewBinding.offlineView.setOnClickListener(OfflineClickListener(5, this))
        }

        viewBinding.progressBar.setVisibility(View.INVISIBLE)

        val context = getContext()
        val data = ArrayList<HomeRowAdapter.Row>()
        val settings = AppSettings.instance

        // Rows are placeholders keyed by name; the keys ("~history", "~recommend" and others) are
        // what removeRow, addSection and the update methods below look rows up by, so they must
        // stay in step.
        if (!settings.isLoggedIn) {
            val categoryRow = ArrayList<HomeRowAdapter.RowItem>()
            categoryRow.add(HomeRowAdapter.PlaceholderRow())
            categoryRow.add(HomeRowAdapter.PlaceholderRow())

            data.add(HomeRowAdapter.CarouselRow("~first_row", categoryRow))

            if (!settings.isOfflineMode) {
                data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_history), R.drawable.arrow_load_lined, "~history", false))

                val historyRows = ArrayList<HomeRowAdapter.RowItem>()
                for (i in 0..5) {
                    historyRows.add(HomeRowAdapter.FooterRow())
                }
                data.add(HomeRowAdapter.CarouselRow("~history", historyRows))
            }

            // Downloaded and theme rows appear for signed-out users only when at least one pack is
            // downloaded.
            val packs = DownloadManager.getDownloadedPacks()
            if (!packs.keys.isEmpty()) {
                data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_downloaded), R.drawable.arrow_download_lined, "~downloaded", false))

                val downloadedRows = ArrayList<HomeRowAdapter.RowItem>()
                for (i in 0..5) {
                    downloadedRows.add(HomeRowAdapter.PlaceholderRow())
                }
                data.add(HomeRowAdapter.CarouselRow("~downloaded", downloadedRows))

                data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_all), R.drawable.arrow_download_lined, "~theme", false))

                val themeRows = ArrayList<HomeRowAdapter.RowItem>()
                for (i in 0..5) {
                    themeRows.add(HomeRowAdapter.PlaceholderRow())
                }
                data.add(HomeRowAdapter.CarouselRow("~theme", themeRows))
            }
        } else {

            // The signed-in list adds two rows keyed "~all", so any lookup by that key may hit
            // either one.
            data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_downloaded), R.drawable.arrow_download_lined, "~all", false))

            val allRows = ArrayList<HomeRowAdapter.RowItem>()
            for (i in 0..5) {
                allRows.add(HomeRowAdapter.PlaceholderRow())
            }
            data.add(HomeRowAdapter.CarouselRow("~all", allRows))

            val resources13 = context?.resources
            // Unlike the decoration above, a missing context gives density 0 and so a zero-height
            // spacer.
            val density3 = resources13?.displayMetrics?.density ?: 0.0f
            val spacing = (density3 * 16.0f).toInt()
            val spacerRow = HomeRowAdapter.SpacerRow(spacing)
            data.add(spacerRow)

            val firstRowItems = ArrayList<HomeRowAdapter.RowItem>()
            for (i in 0..3) {
                firstRowItems.add(HomeRowAdapter.PlaceholderRow())
            }
            data.add(HomeRowAdapter.CarouselRow("~first_row", firstRowItems))

            if (!settings.isOfflineMode) {
                data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_history), R.drawable.arrow_load_lined, "~history", false))

                val historyRows = ArrayList<HomeRowAdapter.RowItem>()
                for (i in 0..5) {
                    historyRows.add(HomeRowAdapter.FooterRow())
                }
                data.add(HomeRowAdapter.CarouselRow("~history", historyRows))

                data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_recommended), R.drawable.arrow_vote_lined, "~recommend", false))

                val recommendedRows = ArrayList<HomeRowAdapter.RowItem>()
                for (i in 0..5) {
                    recommendedRows.add(HomeRowAdapter.PlaceholderRow())
                }
                data.add(HomeRowAdapter.CarouselRow("~recommend", recommendedRows))
            }

            data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_free), R.drawable.arrow_download_lined, "~free", true))

            val freeRows = ArrayList<HomeRowAdapter.RowItem>()
            for (i in 0..5) {
                freeRows.add(HomeRowAdapter.PlaceholderRow())
            }
            data.add(HomeRowAdapter.CarouselRow("~free", freeRows))

            data.add(HomeRowAdapter.ActionRow(this.getString(R.string.action_all), R.drawable.arrow_download_lined, "~all", false))

            val allRows2 = ArrayList<HomeRowAdapter.RowItem>()
            for (i in 0..5) {
                allRows2.add(HomeRowAdapter.PlaceholderRow())
            }
            data.add(HomeRowAdapter.CarouselRow("~all", allRows2))
        }

        // The adapter receives the measured width, which is 0 if the list has not been laid out
        // yet.
        val width = list.getMeasuredWidth()

        // Without a context no adapter is built and the list is cleared, but data loading still
        // starts below.
        adapter = if (context != null) {

            HomeRowAdapter(width, context, data)
        } else {
            null
        }

        list.setAdapter(adapter)

        // Requires model to be set, which the first block guarantees on every call.
        model.loadHomeScreenData(CatsHandler(this, 2))
    }

    fun updateRecommend() {
        val settings = AppSettings.instance
        if (settings.isOfflineMode) {
            // Offline mode drops the recommendation row; otherwise the section is re-added before
            // its data is requested.
            adapter?.removeRow("~recommend")
        } else {
            adapter?.addSection("~recommend")

            model.loadRecommendations(RecommsHandler(this, 2))
        }
    }

    fun showTagPanel(tag: Tag?) {
        val activity = getActivity()
        if (activity != null) {
            // An existing panel hands its history to the replacement and loses its callback before
            // dismissal, so its dismissal does not reach this fragment.
            val fragment = activity.supportFragmentManager.findFragmentByTag("tag_panel") as TagPanel?
            if (fragment != null) {
                val tag2 = TagPanel(tag, fragment.history)

                tag2.callback = FragmentActionCallback(3, this)

                fragment.callback = null
                fragment.dismiss()
                tag2.show(activity.supportFragmentManager, "tag_panel")
            } else {
                val tag3 = TagPanel(tag, null)

                tag3.callback = FragmentClickCallback(2, this)

                tag3.show(activity.supportFragmentManager, "tag_panel")
            }
        }
    }

    fun updateHistory() {
        val settings = AppSettings.instance
        if (settings.isOfflineMode) {
            // Same offline rule as updateRecommend, applied to the history row.
            adapter?.removeRow("~history")
        } else {
            adapter?.addSection("~history")

            model.loadHistoryRow(ResultDispatcher(5, this))
        }
    }

    fun showPackPanel(packCode: String) {
        val tab = SelectorActivity.SelectorTab.CATEGORIES
        // the code may carry a start slot after a '/'
        val parts = packCode.split("/")
        // With no '/' the whole code is the pack id; split always yields at least one element, so
        // parts[0] never fails even on an empty string.
        val cleanCode = parts[0]
        // Only exactly one '/' yields a start slot, e.g. "abc/3" gives slot 3; "abc/3/4" falls
        // back to 0. A non-numeric slot throws NumberFormatException.
        val startSlot = if (parts.size == 2) parts[1].toInt() else 0

        val activity = getActivity()
        if (activity != null) {
            val container = activity.findViewById<FrameLayout>(R.id.puzzle_fragment_container)
            if (container != null) {
                if (this.puzzleView != null) {
                    DialogView.detach(this.puzzleView!!)
                }

                // The old panel is dismissed but the field keeps its reference, so the block below
                // runs only while detailPanel has never been set.
                if (this.detailPanel != null) {
                    this.detailPanel!!.dismiss()
                }

                if (this.detailPanel == null) {
                    val containerHeight = container.measuredHeight.toFloat()
                    // Compact mode shrinks the panel to 95% of the container height; otherwise it
                    // fills it.
                    val heightScale = if (AppSettings.instance.isCompactMode) 0.95f else 1.0f
                    val scaledHeight = (containerHeight * heightScale).toInt()
                    // Width follows the scaled height, e.g. a 1000 px container in compact mode
                    // gives 950 px high and 950 * 1.1666666 * 1.15 = 1274 px wide.
                    val width = (scaledHeight.toFloat() * 1.1666666f * 1.15f).toInt()
                    val dialog = DetailPanel(
                        this.requireActivity(), width, scaledHeight
                    )
                    this.detailPanel = dialog

                    val detail = dialog.panelView
                    if (detail != null) {
                        detail.onTagSelected = CatsHandler(this, 1)
                        detail.onFav = RecommsHandler(this, 1)
                        detail.onUnfav = FavHandler(this, 1)
                        detail.onDownload = ClickHandler2(3, this)
                        detail.onUnlock = PackStateAction(3, detail)
                        detail.setSize(width, scaledHeight)

                        detail.onPackData = PackPreviewCallback2(detail, cleanCode, startSlot, this)

                        detail.onAuth = googleSignInAction
                        detail.onPremium = subscriptionAction
                        detail.onPlay = ClickHandler(this)
                    }

                    this.detailPanel!!.uiCallback = GameUiCallback(4, this)

                    val puzzle = DialogHelper.PackPreviewState()
                    puzzle.packId = cleanCode
                    if (detail != null) {
                        detail.view.visibility = View.VISIBLE
                        detail.addView(detail.view as ViewGroup)
                        detail.bind(puzzle)
                    }
                }

                return
            }
        }
    }

    fun updateNotificationBadge() {
        val prefbadgeAdded = this.options.getLong(
            "latestNotificationUpdate", -1L
        )
        val notifBadge = viewBinding.notificationBadge
        val notifs = AppSettings.instance
        val mostRecent = notifs.lastNotificationUpdate

        // The badge shows whenever the stored timestamp differs from the latest one, including the
        // first run when nothing is stored and -1 is read.
        notifBadge.visibility = (if (mostRecent != prefbadgeAdded) View.VISIBLE else View.INVISIBLE)

        // Storing the current value right after comparing means the badge is shown at most once
        // per new notification update; the next call hides it unless the value changes again.
        this.options.edit().putLong("latestNotificationUpdate", mostRecent)
            .apply()
    }

    fun updateButtons(visible: Boolean) {
        if (this.adapter != null) {
            // The adapter view state mirrors the button state so rows can reflect it.
            this.adapter!!.viewState?.selected = visible
        }

        val favouriteBtn = viewBinding.favouritesButton
        val tBtn = viewBinding.profileButton
        val zBtn = viewBinding.menuButton
        val demoSignInBtn = viewBinding.signInButton

        // Favourites stays inactive for signed-out users even when buttons are shown.
        ViewUtils.setActive(favouriteBtn, visible && AppSettings.instance.isLoggedIn)
        ViewUtils.setActive(tBtn, visible)
        ViewUtils.setActive(zBtn, visible)

        // The sign-in button is the inverse of the other buttons.
        demoSignInBtn.setVisibility(if (visible) View.INVISIBLE else View.VISIBLE)
    }

    fun updateUserTag(filename: String) {
        if (this.adapter != null) {
            val rowList = this.adapter!!.rows
            val size = rowList.size

            for (i in 0..<size) {
                val row: Any? = rowList.get(i)
                if (row is HomeRowAdapter.CarouselRow && row.key == "~first_row") {
                    val holder =
                        this.adapter!!.recyclerView?.G(i)
                    val items = row.items.size

                    for (j in 0..<items) {
                        val item: Any? = row.items.get(j)
                        // Only the first "~USER" item in the "~first_row" carousel is updated; the
                        // method returns after it.
                        if (item is HomeRowAdapter.GalleryRow && item.type == "~USER") {
                            item.imagePath = filename

                            // The nested row is only refreshed when its holder is currently bound;
                            // otherwise the new path is picked up on the next bind.
                            if (holder is SectionHolder) {
                                holder.rowList?.getAdapter()?.d(j)
                            }

                            return
                        }
                    }
                }
            }
        }
    }

    fun refreshDownloaded() {
        if (this.adapter != null) {
            val rowList = this.adapter!!.rows
            val size = rowList.size

            for (i in 0..<size) {
                val row: Any? = rowList.get(i)
                if (row is HomeRowAdapter.CarouselRow && row.key == "~first_row") {
                    val holder =
                        this.adapter!!.recyclerView?.G(i)
                    val items = row.items.size

                    for (j in 0..<items) {
                        val item: Any? = row.items.get(j)
                        // Stops at the first "~downloaded" item; nothing is refreshed if the row
                        // holder is not a SectionHolder.
                        if (item is HomeRowAdapter.GalleryRow && item.type == "~downloaded" && holder is SectionHolder) {
                            holder.rowList?.getAdapter()?.d(j)

                            return
                        }
                    }
                }
            }
        }
    }
}
