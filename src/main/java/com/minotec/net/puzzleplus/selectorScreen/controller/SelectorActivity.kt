/*
 * Runs the home screen: it sends the user back to the preloader when app data is not loaded,
 * builds the tab pager and the side drawer menus, logs in, and switches between the categories tab
 * and one second tab (packs, history, recommendations, search, user images or blitz). Each time a
 * second tab is opened, the activity wires that fragment's callbacks to its own methods. Games
 * start in startGame, which puts the game data into GameDataLoader before gameLauncher opens
 * GameActivity. Deep links reach onNewIntent, where they are parsed into a bundle and turned into
 * a packs or blitz tab switch. Startup popups wait in AppData.initPopups and are shown one at a
 * time by tryShowInitPopup.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.ump.ConsentInformation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.preloaderScreen.model.DailyPackPopup
import com.minotec.net.puzzleplus.preloaderScreen.model.GCardWonPopup
import com.minotec.net.puzzleplus.preloaderScreen.model.NewGCardPopup
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.FeedbackPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.BlitzFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.PacksFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.RecommFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.UserImagesFragment
import com.minotec.net.puzzleplus.selectorScreen.model.SelectorModel
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter
import com.minotec.net.puzzleplus.view.Popup
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.PopupFragment
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess
import kotlinx.coroutines.launch

/**
 * Holds no game state of its own beyond model and updateCat; tabs, drawers and popups are found
 * through view ids on every use.
 */
class SelectorActivity : AppCompatActivity() {
    /**
     * startGame takes one of these values and sends its name as the "from" parameter of the
     * game_start analytics event.
     */
    enum class StartFrom { CATEGORIES, CATEGORIES_RECOMMS, CATEGORIES_HISTORY, HISTORY, STORE, RECOMMS, SEARCH, GALLERY, BLITZ, USER_IMAGE, GAMEOVER_RECOMMS }
    /**
     * Assigned in onCreate through ViewModelProvider, so the same model survives configuration
     * changes; reading it before that assignment throws, as it is lateinit.
     */
    lateinit var model: SelectorModel
    /**
     * Set to true once onCreate passes the app data check, and set back to false when onCreate
     * redirects to the preloader or when the activity is destroyed.
     */
    companion object { var exists = false }

    /**
     * Called at the end of onCreate and again by the retry button, so every step here must be safe
     * to repeat after a failed login.
     */
    private fun init() {
        findViewById<LinearLayout>(R.id.status_cont)?.visibility = View.INVISIBLE
        val preloader = findViewById<ProgressBar>(R.id.selector_preloader)
        preloader.visibility = View.VISIBLE
        // Interstitials are skipped when a premium subscription is active or the app is offline;
        // in either case a premium or offline user never sees one.
        FSAdManager.skipInterstitial = PremiumManager.premiumData?.active == true || !AppData.instance.online
        // Drops any interstitial that was already loaded, so a user who just became premium is not
        // shown a stale ad.
        if (FSAdManager.skipInterstitial) FSAdManager.interstitial = null
        FSAdManager.preloadInterstitial(this)

        // The spinner stays until login ends. On failure the status container with the retry
        // button is shown, and retry calls init again; on success the home rows are fetched. The
        // callback may come off the main thread, so views are touched only inside runOnUiThread.
        model.processLogin(this) { success ->
            runOnUiThread(SelectorActivityInitRunnable(this, success))
        }
    }

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The Int input is ignored; the game screen reads its
     * data from GameDataLoader instead.
     */
    val gameLauncher: ActivityResultLauncher<Int> = registerForActivityResult(object : ActivityResultContract<Int, GameActivity.GameResult?>() {
        override fun createIntent(context: Context, input: Int): Intent = Intent(this@SelectorActivity, GameActivity::class.java)
        override fun parseResult(resultCode: Int, intent: Intent?): GameActivity.GameResult? {
            // A cancelled game, or any result code other than OK, reaches GameResultCallback as a
            // null result.
            if (resultCode != Activity.RESULT_OK) return null
            val resultData = intent?.getStringExtra("data") ?: return null
            // The "data" extra carries the GameResult as JSON; a result without that extra also
            // yields null.
            return Gson().fromJson(resultData, GameActivity.GameResult::class.java)
        }
    }, GameResultCallback(this))

    /**
     * The two flags are stored on the fragment before it loads, so it can open the cards view or
     * the previous blitz as soon as its data arrives.
     */
    fun openBlitzTab(showGCardsOnLoad: Boolean = false, showPrevBlitzOnLoad: Boolean = false) {
        // updateCat is set to FIRST_PACKS_ROW when blitz opens and to ALL when a pack reports a "*"
        // category update.
        updateCat = UpdateCat.FIRST_PACKS_ROW
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.BLITZ, true, false)
        // If the second tab is not a BlitzFragment, the tab still switches but no callbacks or
        // flags are set.
        if (findViewById<TabsPager>(R.id.tabs).secondTab is BlitzFragment) {
            (findViewById<TabsPager>(R.id.tabs).secondTab as BlitzFragment).also {
                it.showGCardsOnLoad = showGCardsOnLoad
                it.showPrevBlitzOnLoad = showPrevBlitzOnLoad
                // Back from blitz always returns to the categories tab.
                it.setOnBack(fun() { openCategoriesTab() })
                it.setOnStartGame(fun(gameData: GameDataLoader.GameData) {
                    startGame(gameData, StartFrom.BLITZ)
                })
                it.setOnLogin(fun() {
                    showAuthPopup()
                })
                it.setOnShowAnnounce(fun() {
                    showGCardAnnounce()
                })
            }
        }
    }
    fun openCategoriesTab() {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.CATEGORIES, true, false)
    }
    // The other tabs are opened like the packs tab: the fresh fragment gets the activity's callbacks.
    fun openHistoryTab() {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.HISTORY, true, false)
        (findViewById<TabsPager>(R.id.tabs).secondTab as? HistoryFragment)?.also {
            it.onBack = HistoryTabOpenCategories(this)
            it.onPlay = HistoryTabGameSelected(this)
            it.onSaveDelete = SelectorActivityOpenHistoryTab(this)
        }
    }
    fun openRecommsTab() {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.RECOMMENDED, true, false)
        (findViewById<TabsPager>(R.id.tabs).secondTab as? RecommFragment)?.also {
            it.onBack = RecommsTabOpenCategories(this)
            it.onPlay = RecommsTabGameSelected(this)
            it.onAuth = RecommsTabShowAuthPopup(this)
            it.onPremium = RecommsTabShowSubscription(this)
            it.onCatUpdate = RecommsTabCategorySelected(this)
        }
    }
    fun openSearchTab() {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.SEARCH, true, false)
        (findViewById<TabsPager>(R.id.tabs).secondTab as? SearchFragment)?.also {
            it.onBack = SearchTabOpenCategories(this)
            it.onPlay = SearchTabGameSelected(this)
            it.onAuth = SearchTabShowAuthPopup(this)
            it.onPremium = SearchTabShowSubscription(this)
            // Unlike the other tabs' handlers, this one is assigned as a singleton object and gets
            // no reference to the activity.
            it.onCatUpdate = SearchTabCategorySelected
        }
    }
    fun openUserImagesTab() {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.USER_IMAGES, true, false)
        (findViewById<TabsPager>(R.id.tabs).secondTab as? UserImagesFragment)?.also {
            it.onBack = UserImagesTabOpenCategories(this)
            it.onPlay = UserImagesTabGameSelected(this)
            it.onSubscribe = UserImagesTabShowSubscription(this)
            it.onCatUpdate = UserImagesTabCategorySelected(this)
        }
    }
    /** The status container's retry. */
    internal fun onClickLambda(v: View?) { init() }
    /**
     * data gives the category id and name; extraPack and imgToShow come from a deep link and ask
     * the fragment to open a given pack at a given image, with 0 as the default image.
     */
    fun openPacksTab(data: CatsAdapter.TabData, extraPack: String?, imgToShow: Int) {
        findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.PACKS, true, false)
        if (findViewById<TabsPager>(R.id.tabs).secondTab is PacksFragment) {
            (findViewById<TabsPager>(R.id.tabs).secondTab as PacksFragment).also {
                it.catId = data.id
                it.catName = data.name
                it.imgToShow = imgToShow
                it.extraPack = extraPack
                it.onBack = fun() { openCategoriesTab() }
                it.onPlay = fun(gameData: GameDataLoader.GameData) {
                    startGame(gameData, StartFrom.STORE)
                }
                it.onAuth = fun() {
                    showAuthPopup()
                }
                it.onPremium = fun() {
                    showSubscription()
                }
                // The category id is a code: "*" marks every category for refresh when the
                // categories tab shows again, "~downloaded" refreshes the downloaded row at once,
                // and "~USER" refreshes the favourites using the uid taken from the first element
                // of type (null when type is null or empty).
                it.onCatUpdate = fun(catId, type) {
                    // Any other category id is ignored.
                    when (catId) {
                        "*" -> updateCat = UpdateCat.ALL
                        "~downloaded" -> findViewById<TabsPager>(R.id.tabs).categoriesTab.updateDownloaded()
                        "~USER" -> findViewById<TabsPager>(R.id.tabs).categoriesTab.updateFavs(ViewConfig.uidFromIconUrl(type?.getOrNull(0)))
                    }
                }
            }
        }
    }

    /**
     * The order matters: the game data must be in GameDataLoader before launch, because
     * GameActivity reads it from there rather than from the intent.
     */
    internal fun startGame(gameData: GameDataLoader.GameData, from: StartFrom) {
        GameDataLoader.gameDataForGameScreen = gameData
        // The 0 is only a placeholder input; createIntent ignores it.
        gameLauncher.launch(0)
        val log =
            "game started(version:${gameData.save.version}, diff:${gameData.save.diff},rotate:${gameData.save.rotate}, completed:${gameData.save.completed})"
        // The Crashlytics log line and the analytics event below are both sent only when
        // FabricManager has been initialised.
        if (FabricManager.inited) FirebaseCrashlytics.getInstance().log(log)
        val diff = gameData.save.diff
        val rotate = gameData.save.rotate
        if (FabricManager.inited) {
            val bundle = Bundle()
            bundle.putString("from", from.toString())
            bundle.putString("diff", diff.toString())
            bundle.putString("rotate", rotate.toString())
            FabricManager.firebaseAnalytics.logEvent("game_start", bundle)
        }
        // Replaces the default transition for the launch above with a slide from the right.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity)
    }

    /**
     * Closes any sign-in popup that is already open under the "signin" tag first, so there is at
     * most one. The size of 414 by 312 dp is converted to pixels; for example, a density of 2.0
     * gives 828 by 624 px.
     */
    internal fun showAuthPopup() {
        (supportFragmentManager.findFragmentByTag("signin") as PopupFragment?)?.dismiss()
        val density = resources.displayMetrics.density
        val authPopup = PopupFragment(
            R.layout.popup_login,
            (414.toFloat() * density).toInt(),
            (312.toFloat() * density).toInt()
        )
        // The setup runs in onStart, once the popup's layout exists.
        authPopup.onStart = AuthPopupSetupAction(authPopup, this)
        authPopup.show(supportFragmentManager, "signin")
    }

    internal fun showSubscription() {
        val popup = SubsriptionPopup()
        popup.onSubscribe = ShowSubscriptionLambda(this, popup)
        // The state callback is a shared singleton and gets no reference to this activity or
        // popup.
        popup.onSubsState = ShowSubscriptionEmptyLambda
        popup.onSubsSettings = ShowSubscriptionManageLambda(this)
        popup.show(supportFragmentManager, "subscriptionPopup")
    }

    internal fun showFeedback() {
        // The popup runs its work in the model's viewModelScope, so that work survives activity
        // recreation but is cancelled when the ViewModel is cleared.
        FeedbackPopup(model.viewModelScope, FeedbackPopup.getScreenPayload(this)).show(supportFragmentManager, "feedback")
    }

    /**
     * Tries the store app's market scheme first; if no app can handle it, startActivity throws
     * ActivityNotFoundException and the same listing opens as a web page instead.
     */
    internal fun rateTheApp() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * loginAs runs as a coroutine in the model's scope, so it is not cancelled when the activity
     * is recreated.
     */
    internal fun login(type: Int) {
        model.viewModelScope.launch {
            loginAs(type)
        }
    }

    /**
     * Page 0 of the drawer menu is the logged-out list (onCreate switches to page 1 when already
     * signed in), and passing null clears the user's favourites row.
     */
    internal fun logout() {
        AuthManager.logout()
        findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).setCurrentItem(0, true)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.updateFavs(null)
        // Resets the notification center's last update time to -1.
        findViewById<NotificationCenter>(R.id.notification_center).lastUpdate = -1L
    }

    /**
     * Returns without showing anything when the blitz data has no next card.
     */
    fun showGCardAnnounce() {
        val nextGCard = AppData.instance.blitzData?.next_card ?: return
        val popup = Popup(this)
        popup.setLayout(R.layout.popup_gcard_new)
        popup.view.findViewById<View>(R.id.close_btn).setOnClickListener(SelectorActivityPopupClickListener(popup, this))
        // The title string's "_price_" placeholder is replaced with the next card's value.
        val title = resources.getString(R.string.gcard_new_title).replace("_price_", nextGCard)
        popup.view.findViewById<TextView>(R.id.title_tv).text = title
        val body = resources.getString(R.string.gcard_new_body)
        popup.view.findViewById<View>(R.id.go_btn).visibility = View.GONE
        // The popup is added to the root FrameLayout, so it is drawn over the whole screen.
        findViewById<FrameLayout>(R.id.selector_root).addView(popup)
        popup.show()
    }
    /**
     * The popup is as tall as the usable screen, or 75% of it on tablets, and 1.1666666 times as
     * wide as it is tall. For example, a tablet with a usable height of 1600 gives a height of
     * 1200 and a width of 1399; a phone with the same height gives 1600 by 1866.
     */
    fun showPackAnnounce(pack: DailyPackResponse.DailyPack) {
        val screenSize = ViewConfig.getAppUsableScreenSize(this)
        val baseHeight = screenSize.y.toFloat()
        val height = if (AppData.instance.isTablet)
            (baseHeight * 0.75f).toInt()
        else
            baseHeight.toInt()
        val width = (height * 1.1666666f).toInt()
        println("~announce:$width,$height,${AppData.instance.isTablet}")
        val popup = PopupFragment(R.layout.popup_daily_pack, width, height)
        popup.clipOutline = true
        // A mutable boolean box shared with the onStart handler, so that handler can record
        // whether the pack was opened.
        val packOpened = Ref.BooleanRef()
        popup.onStart = ShowPackAnnounceLambda(popup, packOpened, pack, this)
        // Dismissing a pack announce shows the next queued startup popup, which chains the queue
        // one popup at a time.
        popup.onDismiss = fun() {
            tryShowInitPopup()
        }
        popup.show(supportFragmentManager, "pack_announce")
    }
    /**
     * Shows nothing unless the queue is non-empty and the categories tab is current; otherwise the
     * queue is left untouched for a later call.
     */
    fun tryShowInitPopup() {
        if (AppData.instance.initPopups.isEmpty()) return
        if (findViewById<TabsPager>(R.id.tabs).currentTab != TabsPager.Tab.CATEGORIES) return
        // Popups are taken from the front, so they appear in queue order, and each is removed
        // before it is shown, so none appears twice.
        val popup = AppData.instance.initPopups.removeAt(0)
        when (popup) {
            is DailyPackPopup -> showPackAnnounce(popup.pack)
            is NewGCardPopup -> showGCardAnnounce()
            is GCardWonPopup -> {
                // A won-cards popup with no cards is dropped, because it was already removed from
                // the queue.
                if (popup.cards.isEmpty()) return
                // Only the first won card is shown; any others in the same entry are not
                // displayed.
                val card = popup.cards[0]
                val cardPopup = Popup(this)
                cardPopup.setLayout(R.layout.popup_gcard_win)
                // The "_price_" placeholder in the congratulation text is replaced with the card's
                // nominal value.
                cardPopup.view.findViewById<TextView>(R.id.cong_tv).text = getString(R.string.gcard_won_title).replace("_price_", card.nominal)
                cardPopup.view.findViewById<TextView>(R.id.number_tv).text = card.code
                cardPopup.view.findViewById<View>(R.id.number_btn).setOnClickListener(GCardCodeClickListener(this, card))
                cardPopup.view.findViewById<View>(R.id.close_btn).setOnClickListener { cardPopup.dismiss() }
                cardPopup.view.findViewById<View>(R.id.redeem_btn).setOnClickListener(SelectorActivityClickListener(this, 1))
                findViewById<FrameLayout>(R.id.selector_root).addView(cardPopup)
                cardPopup.show()
            }
        }
    }

    /**
     * Passes activity results on to AuthManager, for sign-in flows that report back through this
     * older result callback rather than gameLauncher.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AuthManager.onActivityResult(requestCode, resultCode, data)
    }
    public override fun onBackPressed() {
        if (findViewById<TabsPager>(R.id.tabs) == null) super.onBackPressed()
        // Back first leaves a second tab, then closes the left drawer, then the right drawer, and
        // only then falls back to the default handling.
        if (findViewById<TabsPager>(R.id.tabs).currentTab != TabsPager.Tab.CATEGORIES) { openCategoriesTab() }
        else if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.START)) findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
        else if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.END)) findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
        else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragments or view state; the screen is always built fresh.
        super.onCreate(null)
        // Without loaded app data the screen cannot be built, so the preloader is restarted with
        // CLEAR_TOP and this activity finishes before it inflates any views.
        if (!AppData.isInitialized) {
            exists = false
            println("~act:restarting preloader")
            val intent = Intent(this, PreloaderActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return
        }
        exists = true
        val prefs = getSharedPreferences("JIGSAW_SELECTOR_PREFS", MODE_PRIVATE)
        setContentView(R.layout.activity_selector)
        model = ViewModelProvider(this).get(SelectorModel::class.java)
        val statusCont: LinearLayout? = findViewById(R.id.status_cont)
        statusCont?.visibility = View.INVISIBLE
        val retry: Button? = findViewById(R.id.retry_btn)
        // The retry button reruns init, which hides the status container again and retries the
        // login.
        retry?.setOnClickListener { init() }
        findViewById<NotificationCenter>(R.id.notification_center).onNotesLoaded = NotificationCountHandler(this)
        findViewById<NotificationCenter>(R.id.notification_center).onNoteViewed = NotificationHandler(this)
        // Both drawers are locked closed, so the user cannot swipe them open; code can still open
        // them.
        findViewById<DrawerLayout>(R.id.drawer)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
        findViewById<DrawerLayout>(R.id.drawer)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END)
        // The pager has to be initialised before its categoriesTab is used by the handlers wired
        // below.
        findViewById<TabsPager>(R.id.tabs).init(supportFragmentManager)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onMenu = MenusRefreshHandler(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onNotes = NotificationCenterOpener(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onSearch = OpenSearchTabAction(this)
        findViewById<TabsPager>(R.id.tabs)?.onTabChange = CategoriesTabRefreshAction(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onShowTab = TabDataSelectionAction(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onAuth = ShowAuthPopupAction(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onPremium = OpenSubscriptionAction(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onSave = HeaderSelectedHandler(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onPlay = StartGameHandler(this)
        findViewById<TabsPager>(R.id.tabs).categoriesTab.onCatUpdate = FavsUpdateHandler(this)

        // The drawer menus are built only when the app is online; offline, the menu is left
        // without its two lists.
        if (AppData.instance.online) {
            val data: GdprManager.Gdpr? = GdprManager.data
            // With consent obtained or required, each menu gets one extra item and uses the
            // binders and click handlers without NoPrivacy in their names.
            if (data != null && (data.consentStatus == ConsentInformation.ConsentStatus.OBTAINED || data.consentStatus == ConsentInformation.ConsentStatus.REQUIRED)) {
                // Seven rows: a padding row followed by six menu items, matched by
                // LoggedOutMenuBinder.
                val logOut = ListDrawerMenu(
                    mutableListOf(
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu_padding, false),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true)
                    ), LoggedOutMenuBinder(
                        this
                    )
                )
                logOut.onItemClick = LoggedOutMenuClick(logOut, this)
                // Six rows: a padding row followed by five menu items.
                val logIn = ListDrawerMenu(
                    mutableListOf(
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu_padding, false),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true)
                    ), LoggedInMenuBinder(
                        this
                    )
                )
                logIn.onItemClick = LoggedInMenuClick(this)
                // The first list becomes page 0 (logged out) and the second becomes page 1 (logged
                // in); logout and the check below rely on this order.
                findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).init(supportFragmentManager, logOut, logIn)
            } else {
                // Without consent, the logged-out menu has six rows and the logged-in menu below
                // has five.
                val logOut = ListDrawerMenu(
                    mutableListOf(
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu_padding, false),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true)
                    ), LoggedOutMenuNoPrivacyBinder(
                        this
                    )
                )
                logOut.onItemClick = LoggedOutMenuNoPrivacyClick(logOut, this)
                val logIn = ListDrawerMenu(
                    mutableListOf(
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu_padding, false),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true),
                        ListDrawerMenu.ItemData(R.layout.item_selector_menu, true)
                    ), LoggedInMenuNoPrivacyBinder(
                        this
                    )
                )
                logIn.onItemClick = LoggedInMenuNoPrivacyClick(this)
                findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).init(supportFragmentManager, logOut, logIn)
            }
        }

        // A user who is already signed in sees the logged-in menu page at once, without animation.
        if (AuthManager.authType != AuthManager.AUTH_NONE) findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu).setCurrentItem(1, false)

        // init runs last, after every view callback is wired, because the login result updates
        // those views.
        init()
    }

    /**
     * When neither the preloader nor the game screen is alive, this was the last screen, so the
     * process exits.
     */
    public override fun onDestroy() {
        super.onDestroy()
        exists = false
        if (!PreloaderActivity.exists && !GameActivity.exists) {
            exitProcess(0)
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val checkedBundle: Bundle? = intent?.data?.let {
            val scheme = it.scheme
            // Links with no scheme or with a scheme other than the app's link scheme are ignored.
            if (scheme == null || scheme != resources.getString(R.string.app_link_scheme)) return@let null
            val params = it.pathSegments
            if (params.size < 1) return@let null
            // The first path segment is the pack id; the rest of the link is read from the other
            // segments.
            val cat = if (params.size > 0) params[0] else null
            cat ?: return@let null
            // The second segment is the image index; when it is missing or not a number the index
            // is 0. For example, "/p7/3/d2" gives pack "p7", image 3 and diff "d2", while in
            // "/p7/blitz" the index falls back to 0.
            val img = try { if (params.size > 1) params[1].toInt() else 0 } catch (e: NumberFormatException) { 0 }
            // The whole matching segment, such as "d2", is kept as the diff; nothing here turns it
            // into a number.
            val diff = params.find { p -> Pattern.compile("d[0-9]+").matcher(p).matches() }
            val locale = params.find { p -> Pattern.compile("l??").matcher(p).matches() }?.let { l ->
                Regex("(?<=l).*\$").find(l)?.value
            }
            // "blitz" may appear in any segment; "newgcard" only counts when "blitz" is present
            // too.
            val blitz = params.find { p -> p == "blitz" }
            val newGCard = blitz != null && params.find { p -> p == "newgcard" } != null
            // Blitz links carry no locale; only the plain pack link below includes one.
            if (blitz != null) {
                if (newGCard) {
                    return@let bundleOf(
                        "pack"  to cat,
                        "img"   to img,
                        "diff"  to diff,
                        "blitz" to blitz,
                        "newgcard"  to true
                    )
                } else {
                    return@let bundleOf(
                        "pack"  to cat,
                        "img"   to img,
                        "diff"  to diff,
                        "blitz" to blitz
                    )
                }
            }
            bundleOf(
                "pack"    to cat,
                "img"     to img,
                "diff"    to diff,
                "locale"  to locale
            )
        }
        if (checkedBundle == null) return
        // A link without "blitz" opens the packs tab under the "~all" category at the requested
        // pack and image.
        if (checkedBundle["blitz"] == null) {
            val gCat = checkedBundle["pack"] as String?
            val gImg = checkedBundle["img"] as Int? ?: 0

            gCat ?: return
            val currentTab = findViewById<TabsPager>(R.id.tabs).currentTab
            when {
                currentTab == TabsPager.Tab.CATEGORIES ->
                    openPacksTab(CatsAdapter.TabData("~all", resources.getString(R.string.cat_all)), gCat, gImg)

                // any of the first six tabs after categories
                currentTab.ordinal in 1..6 -> {
                    if (findViewById<TabsPager>(R.id.tabs).secondTab is PacksFragment) {
                        (findViewById<TabsPager>(R.id.tabs).secondTab as PacksFragment).packPreview?.dismiss()
                    }
                    findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.CATEGORIES, false, true)
                    openPacksTab(CatsAdapter.TabData("~all", resources.getString(R.string.cat_all)), gCat, gImg)
                }
                else -> {}
            }
        } else {
            // getBoolean returns false when the link had no "newgcard" segment.
            val bShowGCardOnLoad = checkedBundle.getBoolean("newgcard")
            val currentTab = findViewById<TabsPager>(R.id.tabs).currentTab
            when {
                currentTab == TabsPager.Tab.CATEGORIES -> {
                    println("~intent:$bShowGCardOnLoad")
                    openBlitzTab(bShowGCardOnLoad)
                }
                // Closes the pack preview and goes back to categories first, so that openBlitzTab
                // switches from the categories tab.
                currentTab == TabsPager.Tab.PACKS -> {
                    (findViewById<TabsPager>(R.id.tabs).secondTab as PacksFragment).packPreview?.dismiss()
                    findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.CATEGORIES, false, true)
                    openBlitzTab(bShowGCardOnLoad, false)
                }
                // the tab that follows packs holds no preview to close
                currentTab.ordinal == 2 -> {
                    findViewById<TabsPager>(R.id.tabs).setCurrentItem(TabsPager.Tab.CATEGORIES, false, true)
                    openBlitzTab(bShowGCardOnLoad)
                }
                // When blitz is already open, the fragment is told to show cards on load and
                // reloads its data in place instead of being reopened.
                currentTab == TabsPager.Tab.BLITZ -> {

                    (findViewById<TabsPager>(R.id.tabs).secondTab as BlitzFragment).also {
                        it.showGCardsOnLoad = true
                        it.reloadBlitzData()
                    }
                }
            }
        }
    }

    /**
     * Holds an UpdateCat value or the initial 0, which matches none of them. openBlitzTab sets it
     * to FIRST_PACKS_ROW, and a pack's "*" update sets it to ALL.
     */
    var updateCat: Int? = 0
}

/** The sign-in providers `login(type)` takes: AuthManager's auth types. */
object Login {
    /**
     * Aliases of AuthManager's auth types, so callers can pass Login.GOOGLE and similar to
     * login().
     */
    const val FB = AuthManager.AUTH_FACEBOOK
    const val GOOGLE = AuthManager.AUTH_GOOGLE
}

/** updateCat's values: what the categories tab refreshes when it shows again. */
object UpdateCat {
    /**
     * Each refresh kind has a distinct code starting at 1, so the initial 0 of updateCat means no
     * refresh is pending.
     */
    const val ALL = 1
    const val FIRST_PACKS_ROW = 2
    const val HISTORY = 3
    const val RECOMMENDATIONS = 4
}
