package com.minotec.net.puzzleplus.selectorScreen.controller

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.BlitzTableAdapter
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.FeedbackPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.model.ModelTestBase
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsPopup
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The selector screen, started as the preloader starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SelectorActivityTest : ModelTestBase() {
    private lateinit var controller: ActivityController<SelectorActivity>
    private val activity get() = controller.get()
    private val tabs: TabsPager get() = activity.findViewById(R.id.tabs)!!

    @Before
    fun startSelector() {
        Robolectric.setupContentProvider(PicassoProvider::class.java) // the host starts the image loader's provider
        // a downloaded pack played once: online, the history row lists the saves of downloaded packs
        runBlocking(Dispatchers.IO) { DownloadManager.downloadPack("p1", {}, {}, {}) }
        addSave("p1/0000", 1000L)
        start()
    }

    /** As the preloader's start ends: the selector with CLEAR_TOP | SINGLE_TOP. */
    private fun start() {
        val intent = Intent(context, SelectorActivity::class.java).setFlags(603979776)
        controller = Robolectric.buildActivity(SelectorActivity::class.java, intent).setup()
        awaitMain { tabs.categoriesTab.adapter != null }
    }

    /** The app's next start: this selector goes to the background and the preloader's start opens a new one. */
    private fun restart() {
        controller.pause().stop()
        start()
    }

    @Test
    fun theBlitzPrizeIsAnnouncedAtTheFirstStartOnly() {
        awaitMain { activity.findViewById<TextView>(R.id.title_tv) != null }
        assertEquals("Win a \$10 gift card", activity.findViewById<TextView>(R.id.title_tv)!!.text.toString())
        restart()
        assertNull(activity.findViewById<TextView>(R.id.title_tv))
    }

    @Test
    fun anAwardedCardShowsAtTheNextStartAndInTheBlitzTabsGiftCards() {
        server.awardCard("anon", "GC-1234", "\$25")
        restart()
        awaitMain { activity.findViewById<TextView>(R.id.number_tv) != null }
        assertEquals("You won a \$25 gift card", activity.findViewById<TextView>(R.id.cong_tv)!!.text.toString())
        assertEquals("GC-1234", activity.findViewById<TextView>(R.id.number_tv)!!.text.toString())
        activity.findViewById<View>(R.id.number_btn)!!.performClick()
        assertEquals("GC-1234", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        activity.findViewById<View>(R.id.redeem_btn)!!.performClick()
        assertEquals("https://www.amazon.com/gc/redeem", shadowOf(activity).nextStartedActivity.dataString)

        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~blitz", "Blitz"))
        awaitMain { tabs.secondTab?.view?.findViewById<ListView>(R.id.table_list)?.adapter != null }
        val blitz = tabs.secondTab!!.requireView() as ViewGroup
        blitz.findViewById<View>(R.id.g_card_btn)!!.also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        val list = (0 until blitz.childCount).map { blitz.getChildAt(it) }.filterIsInstance<GCardsPopup>().single().view.findViewById<ListView>(R.id.list)!!
        assertEquals(listOf("GC-1234"), (list.adapter as GCardsAdapter).cards.map { (it as GetBlitzResponse.GiftCard).card_code })
    }

    @After
    fun closeSelector() {
        if (::controller.isInitialized) controller.pause().stop()
    }

    @Test
    fun homeTabShowsTheServersCategoryRowsAndTheHistoryRow() {
        val rows = tabs.categoriesTab.adapter!!.rows
        val headers = rows.filterIsInstance<CatsAdapter.ItemsRow>().map { it.catId }
        assertEquals("~first_row", headers[0])
        assertTrue(headers.containsAll(listOf("~all", "~recommend", "~history")))
        val history = rows.filterIsInstance<CatsAdapter.ItemsRow>().first { it.catId == "~history" }
        assertEquals(listOf("p1/0000"), history.items.map { (it as CatsAdapter.SaveItem).save.imgId })
        assertTrue(tabs.categoriesTab.list.adapter is CatsAdapter && tabs.currentTab == TabsPager.Tab.CATEGORIES)
    }

    /** The list of the tab on the second page once its rows are in (the packs, recommendations and search tabs). */
    private fun secondTabPacks(): List<String> {
        awaitMain { (tabs.secondTab?.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0) > 0 }
        val list = tabs.secondTab!!.requireView().findViewById<RecyclerView>(R.id.list)!!
        return (list.adapter as PacksAdapter).items.mapNotNull { it.packData?.id }.distinct()
    }

    @Test
    fun seeAllOpensTheCategorysPacks() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~all", "All"))
        assertEquals(TabsPager.Tab.PACKS, tabs.currentTab)
        assertEquals(listOf("p1", "p2", "p3"), secondTabPacks().take(3))
    }

    @Test
    fun recommendationsTabListsTheServersRecommendations() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~recommend", "Recommended"))
        assertEquals(TabsPager.Tab.RECOMMENDED, tabs.currentTab)
        val packs = secondTabPacks()
        assertTrue(packs.toString(), packs.isNotEmpty() && packs.all { it.startsWith("tagged/") })
    }

    @Test
    fun searchByTextListsTheMatchingPacksAndAnEmptyQueryNone() {
        tabs.categoriesTab.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        assertEquals(TabsPager.Tab.SEARCH, tabs.currentTab)
        val search = tabs.secondTab as SearchFragment
        awaitMain { search.view != null }
        // typed without the suggestions' filter (Robolectric runs it on the main thread, where the database refuses queries)
        val input = search.requireView().findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("Lakes", false)
        search.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        assertEquals(listOf("p1"), secondTabPacks())

        input.setText(" ", false)
        search.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        awaitMain { search.adapter?.items?.none { it.packData != null } == true }
    }

    @Test
    fun blitzTabShowsTheContestAndItsTable() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~blitz", "Blitz"))
        assertEquals(TabsPager.Tab.BLITZ, tabs.currentTab)
        awaitMain { tabs.secondTab?.view?.findViewById<ListView>(R.id.table_list)?.adapter != null }
        val table = tabs.secondTab!!.requireView().findViewById<ListView>(R.id.table_list)!!.adapter as BlitzTableAdapter
        assertEquals(listOf("Anna", "Boris", "Chen"), table.data.map { it.user_data.name })
        assertTrue(AppData.instance.blitzData!!.ends_in > 0)
        // the previous blitz's results open its final table
        val list = tabs.secondTab!!.requireView().findViewById<ListView>(R.id.table_list)!!
        tabs.secondTab!!.requireView().findViewById<View>(R.id.prev_result_btn)!!.also { assertTrue(it.isClickable) }.performClick()
        awaitMain { list.adapter != null }
        assertEquals(listOf("Dana", "Anna"), (list.adapter as BlitzTableAdapter).data.map { it.user_data.name })
    }

    @Test
    fun notificationCentreListsTheServersNotesAndMarksOneRead() {
        tabs.categoriesTab.requireView().findViewById<View>(R.id.notes_btn)!!.performClick()
        val list = activity.findViewById<ListView>(R.id.notification_list)!!
        awaitMain { list.adapter != null }
        val notes = (list.adapter as GCardsAdapter).cards.map { it as GetNotificationListResponse.Notification }
        assertEquals(setOf("newpack", "newblitz"), notes.map { it.type }.toSet())
        assertTrue(notes.none { it.viewed })

        val pos = notes.indexOfFirst { it.type == "newpack" }
        list.performItemClick(list, pos, pos.toLong())
        assertTrue(notes[pos].viewed)
        val stored = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", 0).getString("notificationData", "")!!
        assertTrue(stored, stored.contains("\"${notes[pos].id}\":${notes[pos].updated_at}"))
        // a new pack's note shows its announcement
        awaitMain { activity.supportFragmentManager.findFragmentByTag("pack_announce") != null }
    }

    @Test
    fun historyTabResumesASaveUpToTheLoadersFailureAndWipesTheHistory() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~history", "History"))
        val history = tabs.secondTab as HistoryFragment
        awaitMain { (history.adapter?.itemCount ?: 0) > 0 }
        val save = HistoryFragment.HistoryItem.SaveItem(runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance().puzzleDao.getRecentHeaders(1)[0] })
        history.adapter!!.onSaveClicked!!(save)
        // the save's game loads (the loader then fails on the game data, see the game screen, and
        // HistoryModel.loadGame drops that failure as written): the list waits with clicks blocked
        assertTrue(history.gamePreloading && !history.adapter!!.isClickable)

        history.requireView().findViewById<View>(R.id.clear_btn)!!.performClick()
        activity.findViewById<View>(R.id.ok_btn)!!.performClick()
        awaitMain { history.wipePopup == null }
        assertEquals(0L, runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance().puzzleDao.count() })
    }

    @Test
    fun logoutClearsTheSession() {
        AuthManager.profile = AuthManager.Profile("Ann", "42", access_token = "token", minotec_token = "session")
        activity.logout()
        assertEquals(AuthManager.AUTH_NONE, AuthManager.authType)
        assertEquals(AuthManager.Profile(), AuthManager.profile)
        assertEquals(-1L, activity.findViewById<NotificationCenter>(R.id.notification_center)!!.lastUpdate)
        assertEquals(0, activity.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu)!!.currentItem)
    }

    @Test
    fun feedbackIsSentWithItsFields() {
        activity.showFeedback()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("feedback")?.view != null }
        val form = (activity.supportFragmentManager.findFragmentByTag("feedback") as FeedbackPopup).requireView()
        form.findViewById<EditText>(R.id.email)!!.setText("ann@example.org")
        form.findViewById<EditText>(R.id.body)!!.setText("The lake pack is great")
        form.findViewById<View>(R.id.send_btn)!!.performClick()
        awaitMain { server.feedbackReceived().isNotEmpty() }
        val sent = server.feedbackReceived().single()
        assertTrue(sent, sent.contains("email=ann@example.org") && sent.contains("message=The lake pack is great"))
    }
}
