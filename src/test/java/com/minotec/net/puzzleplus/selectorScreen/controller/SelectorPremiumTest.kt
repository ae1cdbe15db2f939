package com.minotec.net.puzzleplus.selectorScreen.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.SubsriptionPopup
import com.minotec.net.puzzleplus.selectorScreen.model.ModelTestBase
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu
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
import org.robolectric.shadows.ShadowToast

/** Premium on the selector screen: a subscriber's pack download, the premium popup's purchase, a free user's ad unlock and a bonus-pack unlock. */
@RunWith(RobolectricTestRunner::class)
class SelectorPremiumTest : ModelTestBase() {
    /**
     * Only the activity is kept: this test never stops it.
     */
    private lateinit var activity: SelectorActivity
    private val tabs: TabsPager get() = activity.findViewById(R.id.tabs)!!

    @Before
    fun startAsTheAppDoes() {
        Robolectric.setupContentProvider(PicassoProvider::class.java) // the host starts the image loader's provider
        runBlocking(Dispatchers.IO) { PremiumManager.initialize(context) } // as the start runs it
    }

    @After
    fun reset() {
        // A cancelled result with no data ends any sign-in that a test left waiting.
        AuthManager.onActivityResult(9001, Activity.RESULT_CANCELED, null)
        runBlocking { AuthManager.refreshToken() }
        // The token is cleared only when the SDK was set up by a test.
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null)
        // The next test starts unpaid: the purchase test checks that this is null.
        PremiumManager.premiumData = null
    }

    /** The selector as the preloader's start opens it, until the home tab has its rows. */
    private fun startSelector() {
        val intent = Intent(context, SelectorActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity = Robolectric.buildActivity(SelectorActivity::class.java, intent).setup().get()
        awaitMain { tabs.categoriesTab.adapter != null }
    }

    @Test
    fun aSubscriberDownloadsAPackFromItsPreviewWithProgressAndSeesItDownloaded() {
        // The test's own subscription on the server; the user signed in with the Facebook session the SDK kept
        // (the host's part), restored as the start does, and the storage permission granted.
        server.setSubscription("premium_monthly", System.currentTimeMillis() + 86_400_000L)
        signInWithFacebook()
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        startSelector()
        assertTrue(PremiumManager.premiumData!!.isPremium()) // the selector's start read the server's subscription

        val preview = openPreview("Forest Paths")

        preview.view.findViewById<View>(R.id.download_btn)!!.performClick()
        // Idling lets the confirm popup be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = activity.supportFragmentManager.findFragmentByTag("download_popup") as DialogFragment
        confirm.dialog!!.findViewById<View>(R.id.download_btn)!!.performClick()
        // the popup turns to its progress bar, whose fill grows as the download reports
        val fill = confirm.dialog!!.findViewById<View>(R.id.fg)!!
        // The popup closes when the download ends, so the widest fill seen is kept instead of the
        // last one.
        var widest = 0
        // The wait is bounded at 20 seconds of wall time, because the download runs off the main
        // looper.
        val end = System.currentTimeMillis() + 20_000
        while (confirm.dialog != null && System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            // Tasks run one at a time so that every progress width is sampled. When the looper is
            // idle, a 5 ms sleep lets the download post its next step.
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            widest = maxOf(widest, fill.layoutParams.width)
        }
        assertTrue("progress shown: $widest", widest > 0)
        assertEquals(context.getString(R.string.pack_downloaded_internal), ShadowToast.getTextOfLatestToast())
        assertTrue(DownloadManager.isUidDownloaded("p2"))
        assertEquals(View.GONE, preview.view.findViewById<View>(R.id.download_btn)!!.visibility)
        // the home row gets its "Downloaded" tile, and that tab lists the pack
        val firstRow = tabs.categoriesTab.adapter!!.rows.filterIsInstance<CatsAdapter.ItemsRow>().first { it.catId == "~first_row" }
        assertTrue(firstRow.items.any { it is CatsAdapter.TabItem && it.tabId == "~downloaded" })
        tabs.categoriesTab.onShowTab!!(CatsAdapter.TabData("~downloaded", "Downloaded"))
        awaitMain { homeLabel("Forest Paths", tabs.secondTab?.view) != null }
    }

    @Test
    fun aSignedInUserUnlocksAnAdOrTokensPackWithABonusPack() {
        signInWithFacebook() // the server counts bonus packs for a signed-in user
        startSelector()
        val preview = openPreview("Forest Paths")
        preview.view.findViewById<View>(R.id.bonus_btn)!!.also { assertTrue(it.isShown) }.performClick()
        awaitMain { preview.footer.curFooter == PackPreviewFooter.FooterType.SELECTOR }
    }

    /** The home tab's tile of the pack [name] opens its preview. */
    private fun openPreview(name: String): PackPreviewView {
        awaitMain { homeLabel(name) != null }
        var tile: View = homeLabel(name)!!
        // The click listener sits on the tile, the RecyclerView's direct child, so the walk goes
        // up from the label to it.
        while (tile.parent !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        val preview = tabs.categoriesTab.packPreview!!
        awaitMain { preview.state?.packData != null }
        assertEquals(name, preview.view.findViewById<TextView>(R.id.name)!!.text)
        return preview
    }

    @Test
    fun aFreeUserWatchesTheVideoThatLoadsWithAnAdOrTokensPacksPreviewAndUnlocksIt() {
        FSAdManager.video = null // a fresh start has no video loaded
        startSelector()
        val preview = openPreview("Forest Paths")
        val ad = preview.view.findViewById<View>(R.id.ad_btn)!!
        // The button stays disabled until the video has loaded.
        awaitMain { ad.isEnabled } // the video's load enables the ad button
        ad.performClick()
        awaitMain { preview.footer.curFooter == PackPreviewFooter.FooterType.SELECTOR }
        assertEquals(context.getString(R.string.ad_awarded), ShadowToast.getTextOfLatestToast())
    }

    private fun homeLabel(name: String, root: View? = tabs.categoriesTab.view) =
        root?.allViews?.firstOrNull { it is TextView && it.text == name && it.isShown }

    @Test
    fun thePremiumPopupFromTheSideMenuShowsAndAPurchaseEndsUnpaid() {
        startSelector()
        tabs.categoriesTab.requireView().findViewById<View>(R.id.menu_btn)!!.performClick()
        val menu = activity.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu)!!.tab1 as ListDrawerMenu
        val rows: ListView = menu.list
        // More than four rows means index 4 exists.
        awaitMain { rows.childCount > 4 }
        rows.performItemClick(rows.getChildAt(4), 4, 4L) // "subscription"

        awaitMain { (activity.supportFragmentManager.findFragmentByTag("subscriptionPopup") as SubsriptionPopup?)?.view?.findViewById<View>(R.id.buy_btn) != null }
        val popup = activity.supportFragmentManager.findFragmentByTag("subscriptionPopup") as SubsriptionPopup
        // The offer is shown in STATE_LOADING.
        assertEquals(SubsriptionPopup.STATE_LOADING, popup.state) // the offer: no subscription yet
        popup.requireView().findViewById<View>(R.id.buy_btn)!!.performClick()

        // billing can't be reached here: the purchase ends with the error told, and the user stays unpaid
        awaitMain { ShadowToast.getTextOfLatestToast() == context.getString(R.string.subscription_error) }
        assertNull(PremiumManager.premiumData)
        // The popup stays open in the same state after the error.
        assertTrue(popup.isAdded && popup.state == SubsriptionPopup.STATE_LOADING)
    }
}
