/*
 * Tests SelectorActivity under Robolectric, end to end against the server and context that
 * ModelTestBase provides. It covers the home tab's rows, the packs, recommendations, search,
 * blitz, history and own-images tabs, the prize and gift-card popups, the notification centre,
 * favourites with sign-in, logout and feedback. Each test starts with pack p1 downloaded and one
 * save of p1/0000, then opens the selector with CLEAR_TOP | SINGLE_TOP and waits for the home
 * adapter. restart pauses and stops that selector and builds a new one, which is how a test sees
 * what a second start shows. Most checks poll with awaitMain, because loading runs off the main
 * thread and posts its results back to the main looper.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.content.ClipboardManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.BlitzTableAdapter
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackViewHolder
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.UserImagesViewHolder
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.FeedbackPopup
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.BlitzFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.RecommFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.UserImagesFragment
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.SearchFragment
import com.minotec.net.puzzleplus.selectorScreen.model.ModelTestBase
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsPopup
import com.minotec.net.puzzleplus.selectorScreen.view.popup.UserImageEditor
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import javax.imageio.ImageIO

/** The selector screen, started as the preloader starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SelectorActivityTest : ModelTestBase() {
    private lateinit var controller: ActivityController<SelectorActivity>
    /**
     * activity and tabs are getters, so after restart they read the new controller's activity, not
     * the stopped one.
     */
    private val activity get() = controller.get()
    private val tabs: TabsPager get() = activity.findViewById(R.id.tabs)!!

    @Before
    fun startSelector() {
        // Must run before any selector is built, because the tabs load images as they appear.
        Robolectric.setupContentProvider(PicassoProvider::class.java) // the host starts the image loader's provider
        // a downloaded pack played once: online, the history row lists the saves of downloaded packs
        runBlocking(Dispatchers.IO) { DownloadManager.downloadPack("p1", {}, {}, {}) }
        // A save dated 1000 of the downloaded pack's first image; it is the only entry the home
        // tab's ~history row may list.
        addSave("p1/0000", 1000L)
        start()
    }

    /** As the preloader's start ends: the selector with CLEAR_TOP | SINGLE_TOP. */
    private fun start() {
        val intent = Intent(context, SelectorActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // setup takes the activity through create, start and resume; the tabs then begin loading
        // on their own.
        controller = Robolectric.buildActivity(SelectorActivity::class.java, intent).setup()
        // The home rows have arrived once the categories tab has an adapter; every test starts
        // from that point.
        awaitMain { tabs.categoriesTab.adapter != null }
    }

    /** The app's next start: this selector goes to the background and the preloader's start opens a new one. */
    private fun restart() {
        // The old selector is paused and stopped but not destroyed, and the new one is built on
        // top of it.
        controller.pause().stop()
        start()
    }

    @Test
    fun theBlitzPrizeIsAnnouncedAtTheFirstStartOnly() {
        // The prize popup appears after the rows, so the test waits for its title view.
        awaitMain { activity.findViewById<TextView>(R.id.title_tv) != null }
        assertEquals("Win a \$10 gift card", activity.findViewById<TextView>(R.id.title_tv)!!.text.toString())
        // After the restart there is no title_tv at all: the prize is announced once.
        restart()
        assertNull(activity.findViewById<TextView>(R.id.title_tv))
    }

    @Test
    fun anAwardedCardShowsAtTheNextStartAndInTheBlitzTabsGiftCards() {
        // The award is stored for the account "anon" on the server, and only the restart's start
        // fetches it.
        server.awardCard("anon", "GC-1234", "\$25")
        restart()
        // The card popup has appeared once its number field exists.
        awaitMain { activity.findViewById<TextView>(R.id.number_tv) != null }
        assertEquals("You won a \$25 gift card", activity.findViewById<TextView>(R.id.cong_tv)!!.text.toString())
        assertEquals("GC-1234", activity.findViewById<TextView>(R.id.number_tv)!!.text.toString())
        // number_btn copies the card code to the clipboard.
        activity.findViewById<View>(R.id.number_btn)!!.performClick()
        assertEquals("GC-1234", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // redeem_btn starts an activity whose data is the redeem page.
        activity.findViewById<View>(R.id.redeem_btn)!!.performClick()
        assertEquals("https://www.amazon.com/gc/redeem", shadowOf(activity).nextStartedActivity.dataString)

        // onShowTab is the hook that a category's "see all" calls; ~blitz opens the blitz tab.
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~blitz", "Blitz"))
        // The blitz tab is ready once its table has an adapter.
        awaitMain { tabs.secondTab?.view?.findViewById<ListView>(R.id.table_list)?.adapter != null }
        val blitz = tabs.secondTab!!.requireView() as ViewGroup
        // The gift-card button shows because the account now has a card.
        blitz.findViewById<View>(R.id.g_card_btn)!!.also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        // The gift-cards popup is added as a direct child of the blitz tab's view, and there must
        // be exactly one.
        val list = (0 until blitz.childCount).map { blitz.getChildAt(it) }.filterIsInstance<GCardsPopup>().single().view.findViewById<ListView>(R.id.list)!!
        // The popup's adapter holds the server's cards; only the awarded code is expected.
        assertEquals(listOf("GC-1234"), (list.adapter as GCardsAdapter).cards.map { (it as GetBlitzResponse.GiftCard).card_code })
        val row = list.adapter.getView(0, null, list)
        // The row shows "Won" and today's date in MM/dd/yyyy, because the card was awarded during
        // this test.
        assertEquals("Won " + SimpleDateFormat("MM/dd/yyyy").format(Date()), row.findViewById<TextView>(R.id.date_tv)!!.text.toString())
    }

    @After
    fun closeSelector() {
        if (::controller.isInitialized) controller.pause().stop()
        // Logging out after each test keeps a sign-in from leaking into the next one.
        AuthManager.logout()
    }

    @Test
    fun homeTabShowsTheServersCategoryRowsAndTheHistoryRow() {
        // The rows come from the server's categories plus the history row built from the local
        // saves.
        val rows = tabs.categoriesTab.adapter!!.rows
        val headers = rows.filterIsInstance<CatsAdapter.ItemsRow>().map { it.catId }
        // ~first_row always leads the header order.
        assertEquals("~first_row", headers[0])
        assertTrue(headers.containsAll(listOf("~all", "~recommend", "~history")))
        val history = rows.filterIsInstance<CatsAdapter.ItemsRow>().first { it.catId == "~history" }
        // Only the one save that the setup added appears in the history row.
        assertEquals(listOf("p1/0000"), history.items.map { (it as CatsAdapter.SaveItem).save.imgId })
        assertTrue(tabs.categoriesTab.list.adapter is CatsAdapter && tabs.currentTab == TabsPager.Tab.CATEGORIES)
        // the Themes row's tiles are categories: its header alone has no "see all"
        assertEquals(listOf("~theme"), rows.filterIsInstance<CatsAdapter.HeaderRow>().filter { !it.allBtn }.map { it.catId })
    }

    /** The list of the tab on the second page once its rows are in (the packs, recommendations and search tabs). */
    private fun secondTabPacks(): List<String> {
        // Waits until the second tab's RecyclerView with id list has at least one item; the result
        // keeps one id per pack and drops rows without pack data.
        awaitMain { (tabs.secondTab?.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0) > 0 }
        val list = tabs.secondTab!!.requireView().findViewById<RecyclerView>(R.id.list)!!
        return (list.adapter as PacksAdapter).items.mapNotNull { it.packData?.id }.distinct()
    }

    @Test
    fun seeAllOpensTheCategorysPacks() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~all", "All"))
        // ~all opens the packs tab, not a tab of its own.
        assertEquals(TabsPager.Tab.PACKS, tabs.currentTab)
        // The first three ids must come in server order: p1, p2, p3.
        assertEquals(listOf("p1", "p2", "p3"), secondTabPacks().take(3))
    }

    @Test
    fun recommendationsTabListsTheServersRecommendations() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~recommend", "Recommended"))
        assertEquals(TabsPager.Tab.RECOMMENDED, tabs.currentTab)
        val packs = secondTabPacks()
        // Every recommended id must start with tagged/; the list itself is the message shown on
        // failure.
        assertTrue(packs.toString(), packs.isNotEmpty() && packs.all { it.startsWith("tagged/") })
    }

    @Test
    fun recommendationsTabRetriesAfterANetworkErrorAndHidesTheError() {
        // Turned on before the tab opens, so its first load fails.
        server.setFailing(true)
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~recommend", "Recommended"))
        val error = context.getString(R.string.unknown_network_error)
        // The failure shows unknown_network_error in the tab's status field.
        awaitMain { tabs.secondTab?.view?.findViewById<TextView>(R.id.status_tf)?.text == error }
        server.setFailing(false)
        // The server answers normally again, so retry has to load packs.
        tabs.secondTab!!.requireView().findViewById<View>(R.id.retry_btn)!!.performClick()
        assertTrue(secondTabPacks().isNotEmpty())
        // After a successful retry the status container is hidden again.
        assertEquals(View.INVISIBLE, tabs.secondTab!!.requireView().findViewById<View>(R.id.status_cont)!!.visibility)
    }

    @Test
    fun aRecommendedImageOpensItsTagPacksPreviewAtThatImage() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~recommend", "Recommended"))
        val pack = secondTabPacks()[0]
        val recomm = tabs.secondTab as RecommFragment
        val list = recomm.requireView().findViewById<RecyclerView>(R.id.list)!!
        // Clicks need a bound row, so the test waits until position 1 has a view holder.
        awaitMain { list.findViewHolderForAdapterPosition(1) != null }
        (list.findViewHolderForAdapterPosition(1) as PackViewHolder).images!![1].performClick() // the pack's second image
        awaitMain { recomm.packPreview?.state?.packData != null }
        // The preview opens on the first listed pack, at image index 1: the one tapped.
        assertEquals(pack, recomm.packPreview!!.state!!.packData!!.id)
        assertEquals(1, recomm.packPreview!!.state!!.img)
    }

    @Test
    fun searchByTextListsTheMatchingPacksAndAnEmptyQueryNone() {
        // The home tab's search button switches the pager to the search tab.
        tabs.categoriesTab.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        assertEquals(TabsPager.Tab.SEARCH, tabs.currentTab)
        val search = tabs.secondTab as SearchFragment
        awaitMain { search.view != null }
        // typed without the suggestions' filter (Robolectric runs it on the main thread, where the database refuses queries)
        val input = search.requireView().findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("Lakes", false)
        search.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        // "Lakes" matches p1 only.
        assertEquals(listOf("p1"), secondTabPacks())

        // A blank query lists no packs: the wait ends once no item carries pack data.
        input.setText(" ", false)
        search.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        awaitMain { search.adapter?.items?.none { it.packData != null } == true }
    }

    @Test
    fun aQueryNamingATagOfTheTagListSearchesByThatTag() {
        tabs.categoriesTab.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        val search = tabs.secondTab as SearchFragment
        // the tab loads the server's tag list as it opens
        awaitMain { context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", 0).getLong("tags_timestamp", -1L) != -1L }
        // "kitten" is in the loaded tag list, so the query is treated as a tag.
        search.requireView().findViewById<AutoCompleteTextView>(R.id.search_input)!!.setText("kitten", false)
        search.requireView().findViewById<View>(R.id.search_btn)!!.performClick()
        // The tag search finds p3 only, and the last request carries exactly that one tag.
        assertEquals(listOf("p3"), secondTabPacks())
        assertEquals("kitten", search.model.lastFetchRequest!!.tags!!.single().tag)
    }

    @Test
    fun blitzTabShowsTheContestAndItsTable() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~blitz", "Blitz"))
        assertEquals(TabsPager.Tab.BLITZ, tabs.currentTab)
        awaitMain { tabs.secondTab?.view?.findViewById<ListView>(R.id.table_list)?.adapter != null }
        // The table's rows come in the order the server sends.
        val table = tabs.secondTab!!.requireView().findViewById<ListView>(R.id.table_list)!!.adapter as BlitzTableAdapter
        // The current table lists three players in that order.
        assertEquals(listOf("Anna", "Boris", "Chen"), table.data.map { it.user_data.name })
        assertTrue(AppData.instance.blitzData!!.ends_in > 0)
        // the previous blitz's results open its final table
        val list = tabs.secondTab!!.requireView().findViewById<ListView>(R.id.table_list)!!
        // The button must be clickable, because there was a previous blitz.
        tabs.secondTab!!.requireView().findViewById<View>(R.id.prev_result_btn)!!.also { assertTrue(it.isClickable) }.performClick()
        awaitMain { list.adapter != null }
        // The previous table has two rows and replaces the current one in the same ListView.
        assertEquals(listOf("Dana", "Anna"), (list.adapter as BlitzTableAdapter).data.map { it.user_data.name })
        // with the name of who won its gift card
        assertEquals("Last winner: Dana", tabs.secondTab!!.requireView().findViewById<TextView>(R.id.announce_tf)!!.text.toString())
        // The previous winner's row is visible beside the announcement.
        assertEquals(View.VISIBLE, tabs.secondTab!!.requireView().findViewById<View>(R.id.lucky_guy)!!.visibility)
    }

    @Test
    fun aBlitzStartThatFailsToLoadLetsTheUserTryAgain() {
        // Signed in through the base class's helper before the tab opens.
        signInWithFacebook()
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~blitz", "Blitz"))
        awaitMain { tabs.secondTab?.view?.findViewById<ListView>(R.id.table_list)?.adapter != null }
        val blitz = tabs.secondTab!!.requireView()
        // Counting the toasts shown so far lets the wait end on a new toast only.
        val toasts = ShadowToast.shownToastCount()
        val start = blitz.findViewById<View>(R.id.start_btn)!!.also { it.performClick() }
        // Start is unclickable while the game loads, which blocks a second tap.
        assertFalse(start.isClickable)
        // the game's loader fails (see the game screen): the toast tells it and start is offered again
        awaitMain { ShadowToast.shownToastCount() > toasts }
        assertTrue(start.isClickable)
        // After the failure, start is clickable again and the loading spinner is hidden.
        assertEquals(View.INVISIBLE, blitz.findViewById<View>(R.id.preloader)!!.visibility)
    }

    @Test
    fun aTabOpenedFromAnotherSecondTabReplacesIt() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~all", "All Puzzles"))
        // A packs tab is the second tab first, so the blitz tab has to replace it.
        awaitMain { tabs.secondTab?.view != null }
        // as the notification centre's "win_card" note opens the blitz tab from wherever the user is
        activity.openBlitzTab(true, false)
        val blitz = tabs.secondTab as BlitzFragment
        awaitMain { blitz.view != null }
    }

    @Test
    fun notificationCentreListsTheServersNotesAndMarksOneRead() {
        tabs.categoriesTab.requireView().findViewById<View>(R.id.notes_btn)!!.performClick()
        // The list exists in the layout before its adapter arrives.
        val list = activity.findViewById<ListView>(R.id.notification_list)!!
        awaitMain { list.adapter != null }
        // Notes come through the same GCardsAdapter type as gift cards.
        val notes = (list.adapter as GCardsAdapter).cards.map { it as GetNotificationListResponse.Notification }
        // The server sends one newpack note and one newblitz note, and none of them has been
        // viewed.
        assertEquals(setOf("newpack", "newblitz"), notes.map { it.type }.toSet())
        assertTrue(notes.none { it.viewed })

        val pos = notes.indexOfFirst { it.type == "newpack" }
        // Clicking a note marks it viewed at once.
        list.performItemClick(list, pos, pos.toLong())
        assertTrue(notes[pos].viewed)
        val stored = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", 0).getString("notificationData", "")!!
        // The stored JSON maps the note's id to its updated_at, so the note counts as read until
        // the server changes it.
        assertTrue(stored, stored.contains("\"${notes[pos].id}\":${notes[pos].updated_at}"))
        // a new pack's note shows its announcement
        awaitMain { activity.supportFragmentManager.findFragmentByTag("pack_announce") != null }
        // the notes were seen: the home tab's badge is gone, also after a restart
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.notes_badge)!!.visibility)
        // The new selector reads the stored notes and keeps the badge hidden.
        restart()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.notes_badge)!!.visibility)
    }

    @Test
    fun aFavouriteAsksASignedOutUserToSignInThenIsInMyPuzzlesUntilRemoved() {
        runBlocking(Dispatchers.IO) { PremiumManager.initialize(context) } // as the start runs it
        // onPack receives the tapped tile's image id and title; the preview opens for p2 on the
        // home tab.
        tabs.categoriesTab.adapter!!.onPack!!(CatsAdapter.PackItem("p2/0000", "Forest Paths")) // the home tile's tap
        val preview = tabs.categoriesTab.packPreview!!
        awaitMain { preview.state?.packData != null }
        // Signed out, the favourite button opens the sign-in popup instead of marking the pack.
        preview.view.findViewById<View>(R.id.fav_btn)!!.performClick()
        // signed out: the sign-in popup; the user picks Google and the host hands back the signed-in account
        awaitMain { activity.supportFragmentManager.findFragmentByTag("signin")?.view != null }
        // The Google button starts the sign-in, whose result the host then hands back.
        activity.supportFragmentManager.findFragmentByTag("signin")!!.requireView().findViewById<View>(R.id.google_btn)!!.performClick()
        // An account with id 1234 that never expires.
        val account = GoogleSignInAccount.zaa("1234", "google-id-token", "ann@example.org", "Ann", null, null, null,
            Long.MAX_VALUE / 1000, "ann", HashSet())
        val result = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
        // (the login waits for the result in 100 ms steps of the main looper's clock)
        awaitMain { activity.onActivityResult(9001, Activity.RESULT_OK, result); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.supportFragmentManager.findFragmentByTag("signin") == null }
        awaitMain { preview.state?.packData != null } // the preview reloads for the signed-in user
        // Signed in, the second tap marks the pack, and the checked button replaces the plain one.
        preview.view.findViewById<View>(R.id.fav_btn)!!.performClick()
        awaitMain { preview.view.findViewById<View>(R.id.fav_btn_checked)!!.visibility == View.VISIBLE }
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~USER", "My Puzzles"))
        // ~USER lists the favourites: p2 alone.
        assertEquals(listOf("p2"), secondTabPacks())

        // Back on the home tab, the same preview is still open.
        activity.openCategoriesTab()
        // Unchecking makes the plain favourite button show again.
        preview.view.findViewById<View>(R.id.fav_btn_checked)!!.performClick()
        awaitMain { preview.view.findViewById<View>(R.id.fav_btn)!!.visibility == View.VISIBLE }
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~USER", "My Puzzles"))
        // With no favourites left, My Puzzles shows the no_favs status instead of rows.
        awaitMain { tabs.secondTab?.view?.findViewById<TextView>(R.id.status_tf)?.text == context.getString(R.string.no_favs) }
    }

    @Test
    fun anOwnImageIsPickedCroppedListedPreviewedAndDeleted() {
        // The permission is granted up front, so the add button goes straight to the picker.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~my_images", "My Images"))
        val mine = tabs.secondTab as UserImagesFragment
        awaitMain { mine.adapter != null }
        // The add button starts the image picker for a result.
        mine.requireView().findViewById<View>(R.id.add_btn)!!.performClick()
        // the host's gallery hands back the picked image
        val picked = File(context.cacheDir, "lake.png").also { ImageIO.write(BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", it) }
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // The picker's intent is answered with the file's Uri as data, as the gallery would do.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        awaitMain { mine.requireView().allViews.any { it is UserImageEditor } }
        val editor = mine.requireView().allViews.first { it is UserImageEditor } as UserImageEditor
        // Accepting the editor stores the image and adds it to the list.
        editor.view.findViewById<View>(R.id.done_btn)!!.performClick()
        val list = mine.requireView().findViewById<RecyclerView>(R.id.list)!!
        // Exactly one stored image, and its row bound at position 0.
        awaitMain { DownloadManager.getUserImages().size == 1 && list.findViewHolderForAdapterPosition(0) != null }
        (list.findViewHolderForAdapterPosition(0) as UserImagesViewHolder).images[0].image.performClick()
        // The preview holds a one-image pack whose image uid is the stored image's id.
        assertEquals(DownloadManager.getUserImages()[0].id, mine.packPreview!!.state!!.packData!!.imgs.single().uid)
        mine.packPreview!!.dismiss()

        // Edit mode: tapping the image now selects it for deletion instead of opening a preview.
        mine.requireView().findViewById<View>(R.id.edit_btn)!!.performClick()
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        (list.findViewHolderForAdapterPosition(0) as UserImagesViewHolder).images[0].image.performClick()
        mine.requireView().findViewById<View>(R.id.del_btn)!!.performClick()
        // The wait ends once no images are stored and the empty-state view shows.
        awaitMain { DownloadManager.getUserImages().isEmpty() && mine.requireView().findViewById<View>(R.id.no_images)!!.visibility == View.VISIBLE }
    }

    @Test
    fun historyTabResumesASaveUpToTheLoadersFailureAndWipesTheHistory() {
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~history", "History"))
        val history = tabs.secondTab as HistoryFragment
        awaitMain { (history.adapter?.itemCount ?: 0) > 0 }
        // The newest save header, wrapped just as the adapter's click would wrap it.
        val save = HistoryFragment.HistoryItem.SaveItem(runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance().puzzleDao.getRecentHeaders(1)[0] })
        history.adapter!!.onSaveClicked!!(save)
        // the save's game loads with clicks blocked; the loader then fails on the game data (see
        // the game screen), and that failure is told and the clicks come back
        assertTrue(history.gamePreloading && !history.adapter!!.isClickable)
        awaitMain { history.adapter!!.isClickable }
        // The failure is told in a toast whose text starts with "error" and a newline.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error\n"))

        history.requireView().findViewById<View>(R.id.clear_btn)!!.performClick()
        // The wipe popup's ok button is found in the activity's view tree.
        activity.findViewById<View>(R.id.ok_btn)!!.performClick()
        awaitMain { history.wipePopup == null }
        // Once wipePopup is null, the saves table is empty.
        assertEquals(0L, runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance().puzzleDao.count() })
    }

    @Test
    fun logoutClearsTheSession() {
        // A profile with tokens set directly, as if the user were signed in.
        AuthManager.profile = AuthManager.Profile("Ann", "42", access_token = "token", minotec_token = "session")
        activity.logout()
        // Logout resets the auth type and leaves a default Profile.
        assertEquals(AuthManager.AUTH_NONE, AuthManager.authType)
        assertEquals(AuthManager.Profile(), AuthManager.profile)
        // The notification centre forgets its last update, which becomes -1.
        assertEquals(-1L, activity.findViewById<NotificationCenter>(R.id.notification_center)!!.lastUpdate)
        // The side menu goes back to its first page.
        assertEquals(0, activity.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu)!!.currentItem)
    }

    @Test
    fun feedbackIsSentWithItsFields() {
        activity.showFeedback()
        // The popup is shown under the tag "feedback" and is usable once its view exists.
        awaitMain { activity.supportFragmentManager.findFragmentByTag("feedback")?.view != null }
        val form = (activity.supportFragmentManager.findFragmentByTag("feedback") as FeedbackPopup).requireView()
        form.findViewById<EditText>(R.id.email)!!.setText("ann@example.org")
        form.findViewById<EditText>(R.id.body)!!.setText("The lake pack is great")
        form.findViewById<View>(R.id.send_btn)!!.performClick()
        // The server records each sent form body, and the wait ends on the first one.
        awaitMain { server.feedbackReceived().isNotEmpty() }
        val sent = server.feedbackReceived().single()
        // The body must carry both email= and message= with the typed values.
        assertTrue(sent, sent.contains("email=ann@example.org") && sent.contains("message=The lake pack is great"))
    }
}
