/*
 * Shows a popup that previews a puzzle pack: a horizontal, snapping strip of encrypted images, a
 * header with name, image count, rotation, favourite and download buttons, and a footer that
 * unlocks the pack, picks a difficulty or shows load progress. applyState is the entry point. It
 * either fetches a deferred pack and hands it back through onPackData, or wires the header and
 * footer and builds the image adapter from downloaded folders or remote sources. The shared State
 * holds the selected image, rotation and footer mode; the snap listener, the rotation buttons and
 * updateProgress all read it, and updateProgress filters saved games by image and rotation to fill
 * the difficulty selector. Picking a difficulty runs preloadGameData, which loads the game through
 * the model and ends in displayResults, while rewarded video callbacks and unlock move the footer
 * to the selector.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.ump.ConsentInformation
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GameDataLoader.GameData
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse.PackData
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup
import com.minotec.net.puzzleplus.selectorScreen.model.PackPreviewModel
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.view.ImageEnc
import com.minotec.net.puzzleplus.view.LinearProgress
import com.minotec.net.puzzleplus.view.Popup

import java.io.File
import java.util.ArrayList

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * Host code sets the on* callbacks and then calls applyState with a State; until then nothing is
 * drawn.
 */
class PackPreviewView(context: Context) : Popup(context) {

    /**
     * Loads pack data, history and game data, and supplies the coroutine scope that the image
     * adapter loads through.
     */
    val model = PackPreviewModel()

    /**
     * Host-supplied callbacks; those called here go through ?.invoke, so leaving one null just
     * skips it.
     */
    var onDownload: (() -> Unit)? = null
    var onUnlock: (() -> Unit)? = null
    var onFav: ((List<String>) -> Unit)? = null
    var onUnfav: ((List<String>)->Unit)? = null
    var onPlay: ((GameData) -> Unit)? = null
    var onAuth: (() -> Unit)? = null
    var onPremium: (() -> Unit)? = null
    var onPackData: ((PackData) -> Unit)? = null

    /**
     * Null until applyState; most methods here return early or do nothing while it is null.
     */
    var state: State? = null

    val list: RecyclerView
    val header: FrameLayout
    val footer: PackPreviewFooter

    /**
     * Mutable description of what the popup shows; the three fluent setters return the same
     * instance, so a State can be built in one chain, e.g.
     * State().packData(p).type(Type.REGULAR).footer(f).
     */
    class State {

        var packData: PackData? = null
        /**
         * Id of a pack still to be fetched; when set, applyState shows the skeleton and loads the
         * pack instead of drawing it.
         */
        var deferredPack: String? = null
        var type: Type = Type.REGULAR
        /**
         * Index into packData.imgs of the image shown, kept in step with the strip by the snap
         * listener.
         */
        var img: Int = 0
        var rotate: Boolean = false

        var footer: PackPreviewFooter.FooterType = PackPreviewFooter.FooterType.NONE
        var favable: Boolean = true
        var downloadable: Boolean = true

        /**
         * Horizontal scroll of the difficulty selector, saved on detach and restored after
         * updateViews.
         */
        var selectorPos: Int = 0

        fun packData(packData: PackData): State {
            this.packData = packData
            return this
        }
        fun type(type: Type): State {
            this.type = type
            return this
        }
        fun footer(footerType: PackPreviewFooter.FooterType): State {
            this.footer = footerType
            return this
        }
    }

    enum class Type {
        REGULAR,
        USER_IMAGES
    }

    /**
     * Saved games keyed as imgId_rotated_diff, e.g. image "p/a" played rotated at diff 3 gives
     * "p/a_true_3"; null until the history load returns, and updateProgress does nothing until
     * then.
     */
    var history: Map<String, SaveHeader>? = null
    private fun setHistory(list: List<SaveHeader>) {
        history = list.map { Pair(
            "${it.imgId}_${it.rotate == 1}_${it.diff}",
            it
        ) }.toMap()
        // Progress is refreshed as soon as history arrives, since an image may already be
        // selected.
        updateProgress()
    }

    init {
        setLayout(R.layout.popup_pack_preview)
        view.clipToOutline = true

        footer = view.findViewById(R.id.footer)
        header = view.findViewById(R.id.header)
        list = view.findViewById(R.id.list)

        // Flipping rotation changes which saves apply, so progress is recomputed before the label
        // gets on or off in place of _state_.
        view.findViewById<Button>(R.id.rot_btn).setOnClickListener {
            val state = this.state ?: return@setOnClickListener
            state.rotate = !state.rotate
            updateProgress()
            it as Button
            if (state.rotate) {
                it.text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.on))
            } else {
                it.text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.off))
            }
        }
        view.findViewById<Button>(R.id.download_btn).setOnClickListener {
            askToDownload()
        }

        // One image per row horizontally; snapping to START aligns an image with the left edge, so
        // the scroll offset divides into whole image widths.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.itemAnimator = DefaultItemAnimator()
        // With no offscreen cache, views leaving the screen go straight to recycling and are
        // rebound, and so reloaded, when they come back.
        list.setItemViewCacheSize(0)
        list.setHasFixedSize(true)
        GravitySnapHelper(Gravity.START).attachToRecyclerView(list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val state = this@PackPreviewView.state
                    val numImgs = state?.packData?.imgs?.size ?: 0
                    // Items are 7/6 as wide as the list is high, so a 600 px high list gives 700
                    // px images and an offset of 1400 px rounds to index 2; the index is clamped
                    // at 0 below and at the last image above.
                    val imWidth = list.height * 7f/6
                    val imgIndex = kotlin.math.max(0, (list.computeHorizontalScrollOffset().toFloat() / imWidth).roundToInt())
                    val snappedImgIndex = kotlin.math.min(numImgs - 1, imgIndex)
                    // Progress is only recomputed when the snapped image really changed.
                    if ((state?.img ?: 0) != snappedImgIndex) {
                        println("~snap to $snappedImgIndex")
                        state?.img = snappedImgIndex
                        updateProgress()
                    }
                }
            }
        })
    }

    /**
     * Receives rewarded-video results while the footer shows three buttons; applyState registers
     * it.
     */
    val rewardedVideoListener = object : FSAdManager.RewardedListener {
        override fun onRewarded(res: Boolean) {
            if (res) {
                // Marks the reward as handled so the dismiss callback in footer.onAd does not
                // unlock a second time.
                rewardedShown = true
                FSAdManager.interstitial = null
                onUnlock?.invoke()
                unlock()
                Toast.makeText(context, context.getString(R.string.ad_awarded), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, context.getString(R.string.ad_not_completed), Toast.LENGTH_LONG).show()
                // A video that was not completed leaves the pack locked; the three buttons are
                // refreshed.
                footer.updateThreeBtns()
            }
        }

        override fun onError(error: AdError?) {
            // Error code 3, with consent obtained or required but GdprManager.data?.admobEnabled
            // not true, opens the privacy toggle; any other error shows its message and code, with
            // "Some Error" and -1 when error is null.
            if (error != null && error.code == 3 && (GdprManager.data?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED || GdprManager.data?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) && GdprManager.data?.admobEnabled != true) {
                footer.togglePrivacy(true)
                Toast.makeText(context, resources.getString(R.string.ad_privacy), Toast.LENGTH_LONG).show()
            } else {
                val err = error?.code ?: -1
                val msg = error?.message ?: "Some Error"
                Toast.makeText(context, "$msg (code $err)", Toast.LENGTH_LONG).show()
            }
        }

        override fun onVideoLoaded() {
            // A video became available, so the footer refreshes its three buttons.
            footer.updateThreeBtns()
        }
    }
    /**
     * Set by a granted reward and checked by the dismiss callback before unlocking.
     */
    var rewardedShown = false

    /**
     * The popup must sit inside an AppCompatActivity: the cast fails on any other context or when
     * no activity is found, and it runs before the packData check.
     */
    private fun askToDownload() {
        val popup = DownloadPopup()
        val activity = getActivity() as AppCompatActivity
        val packData = state?.packData ?: return
        popup.show(activity.supportFragmentManager, "download_popup")
        // The confirm callback gets the activity, this view, the pack and the popup; cancel only
        // dismisses.
        popup.onDownload = PackPreviewAskToDownloadCallback(activity, this, packData, popup)
        popup.onDownloadCancel = {
            popup.dismiss()
        }
    }

    // Switches the footer to the preloader and loads the game for the selected difficulty
    internal fun preloadGameData(diff: Int) {
        // Without state, pack or activity nothing changes and the footer stays as it was.
        val state = state ?: return
        val packData = state.packData ?: return
        val activity = getActivity() ?: return

        footer.switchFooter(PackPreviewFooter.FooterType.PRELOADER)
        val diffTf = footer.preloaderFooter.findViewById<TextView>(R.id.diff_tf)
        // Number of pieces for each difficulty
        val pieces = when (diff) {
            // diff must be 0 to 12; any other value throws after the footer has already switched
            // to the preloader.
            0 -> 42
            1 -> 80
            2 -> 154
            3 -> 238
            4 -> 252
            5 -> 374
            6 -> 520
            7 -> 572
            8 -> 690
            9 -> 832
            10 -> 1110
            11 -> 20
            12 -> 1400
            else -> throw Exception("Unknown diff")
        }
        diffTf.text = pieces.toString()
        val rotIcon = footer.preloaderFooter.findViewById<ImageView?>(R.id.rot_icon)
        if (state.rotate) {
            // The rotation icon shows its selected drawable state only when rotation is on.
            rotIcon?.setImageState(intArrayOf(android.R.attr.state_selected), false)
        } else {
            rotIcon?.setImageState(intArrayOf(0), false)
        }
        val progress = footer.preloaderFooter.findViewById<LinearProgress>(R.id.progress)
        // Clearing the difficulty handler stops a second pick while this load runs; applyState
        // sets it again.
        footer.setOnDiff(null)
        // The loader carries game type, difficulty and rotation; the image loaded is the selected
        // one, by uid.
        val loader = GameDataLoader.Loader().type(if (state.type == Type.USER_IMAGES) GameDataLoader.GameData.GameType.USER_IMAGE else GameDataLoader.GameData.GameType.REGULAR)
        loader.diff = diff
        loader.rotate = state.rotate
        // A null result is wrapped in a LoadResult with neither data nor message before it reaches
        // PreloadGameDataCallback; progress goes to the preloader's LinearProgress.
        model.loadGame({ res ->
            PreloadGameDataCallback(activity, this)(res ?: PackPreviewModel.LoadResult(null, null))
        }, loader, packData.imgs[state.img].uid, context, PackPreviewPreloadProgressCallback(activity, progress))
    }

    /**
     * The game data loaded: the preview closes and the game starts. A failure is told, and the
     * footer goes back to the difficulty selector for another try.
     */
    internal fun displayResults(result: PackPreviewModel.LoadResult, activity: Activity) {
        val gameData = result.data
        // On success the done callback takes over with the game data.
        if (gameData != null) PackPreviewPreloadDoneCallback(this, gameData)(true)
        else {
            Toast.makeText(activity, result.errorMsg ?: "unknown loading error", Toast.LENGTH_LONG).show()
            // Re-applying the current state switches the footer back to state.footer, rebuilds the
            // strip and restores the difficulty handler cleared during preload.
            state?.let { applyState(it) }
        }
    }

    /**
     * A State needs either deferredPack or packData; one with neither throws.
     */
    fun applyState(state: State) {

        this.state = state
        // Deferred branch: header and footer are hidden, the adapter dropped and the skeleton
        // shown until the model returns the pack; the result goes to onPackData and deferredPack
        // is cleared, but no new state is applied here.
        if (state.deferredPack != null) {
            footer.visibility = View.INVISIBLE
            header.visibility = View.INVISIBLE
            list.adapter = null

            view.findViewById<View>(R.id.sceleton_overlay).visibility = View.VISIBLE
            footer.background = ColorDrawable(resources.getColor(R.color.background))
            view.findViewById<View>(R.id.overlay).visibility = View.INVISIBLE
            model.loadPackData({
                it?.let { p -> onPackData?.invoke(p) }
                state.deferredPack = null
            }, state.deferredPack ?: "no pack")
            return
        } else if (state.packData == null) {
            throw Exception("Either packData or deferredPack must be set")
        }

        // updateViews fills header text and visibility before the listeners and footer are wired.
        updateViews()

        this.state?.let {

            header.findViewById<Button>(R.id.rot_btn).let { btn ->
                btn.setOnClickListener { _ ->
                    state.rotate = !state.rotate
                    updateProgress()
                    if (state.rotate) {
                        btn.text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.on))
                    } else {
                        btn.text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.off))
                    }
                }
            }

            header.findViewById<Button>(R.id.fav_btn_checked).let { favBtnChecked ->
                header.findViewById<Button>(R.id.fav_btn).let { favBtn ->
                    favBtnChecked.setOnClickListener(PackPreviewUnfavListener(this, state, favBtnChecked, favBtn))
                    favBtn.setOnClickListener(PackPreviewFavListener(state, this, favBtn, favBtnChecked))
                }
            }

            header.findViewById<Button>(R.id.download_btn).let { downloadBtn ->
                downloadBtn.setOnClickListener {
                    askToDownload()
                }
            }

            // A bonus pack is unlocked through the server (the profile's bonus packs).
            footer.onBonus = BonusUnlockAction(state, this)
            // Shows the held rewarded video, if any. The reward callback sets
            // FSAdManager.rewarded; on dismissal the pack unlocks if that flag is set and
            // onRewarded has not already done so. The lambda returns whether FSAdManager.video is
            // still non-null when it finishes.
            footer.onAd = {
                val video = FSAdManager.video
                if (video != null) {
                    video.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            if (FSAdManager.rewarded && !rewardedShown) {
                                onUnlock?.invoke()
                                unlock()
                                Toast.makeText(context, context.getString(R.string.ad_awarded), Toast.LENGTH_LONG).show()
                            }
                        }
                        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                            super.onAdFailedToShowFullScreenContent(p0)
                            val err = p0.code
                            val msg = p0.message
                            Toast.makeText(context, "$msg (code $err)", Toast.LENGTH_LONG).show()
                        }
                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            // Clearing the shared video once it is on screen means the next
                            // three-button state preloads a new one.
                            FSAdManager.video = null
                        }
                    }
                    val activity = getActivity()
                    // Without an activity the video is not shown.
                    if (activity != null) video.show(activity) { FSAdManager.rewarded = true }
                }
                FSAdManager.video != null
            }
            footer.onPremium = {
                onPremium?.invoke()
            }
            // Each difficulty pick starts a game load for the selected image.
            footer.setOnDiff { selectedDiff: Int ->
                preloadGameData(selectedDiff)
            }
            footer.onPrivacy = PrivacyAction(this)
        }

        footer.switchFooter(state.footer)
        // A pack found in DownloadManager.dPacks uses local folders; otherwise regular packs use
        // the remote asset path built from the uid and user images their own url. Images with no
        // source are left out.
        this.state?.packData?.let { packData ->
            val file = DownloadManager.dPacks[packData.id]
            val urls = packData.imgs.mapNotNull { img ->
                if (file == null) {
                    if (state.type == Type.REGULAR) {
                        "https://assets.example/contentnp/${img.uid}/image.enc"
                    } else if (state.type == Type.USER_IMAGES) {
                        img.url
                    } else {
                        null
                    }
                } else {
                    // The folder name is the second slash-separated part of the uid, e.g.
                    // "pack/img7" gives "img7"; a uid with no slash throws here.
                    val path = File(file, img.uid.split("/")[1])
                    if (path.exists() && path.isDirectory) {
                        "file://${path.absolutePath}/image.enc"
                    } else {
                        null
                    }
                }
            }.toList()
            // The adapter loads through the model's scope, so onDetachedFromWindow can cancel its
            // loads.
            val adapter = Adapter(context, urls, model.coroutineScope)
            // Item height comes from the popup's layout height, which also sets each item's 7/6
            // width.
            adapter.containerHeight = view.layoutParams.height
            list.adapter = adapter
            // Returns the strip to the image recorded in state.
            list.scrollToPosition(state.img)
        }
        // A missing history becomes an empty list, which still yields an empty map, so
        // updateProgress can run.
        model.getHistory({
            setHistory(it ?: listOf())
        }, state.packData?.id ?: "no_pack")

        // Only the three-button footer needs a rewarded video: the listener is registered and a
        // video is preloaded if none is held.
        if (state.footer == PackPreviewFooter.FooterType.THREE_BUTTONS) {
            FSAdManager.rewardedListener = rewardedVideoListener
            if (FSAdManager.video == null) {
                val activity = getActivity()
                if (activity != null) FSAdManager.preloadVideo(activity)
            }
        }
    }

    /**
     * Walks the baseContext chain until an Activity is found; returns null if the chain ends
     * first, e.g. for an application context.
     */
    fun getActivity(): Activity? {
        var context = this.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Saves the selector scroll so updateViews can restore it when the popup is shown again.
        state?.selectorPos = footer.diffSelector.scrollX
        // Cancels image loads started through this scope. The scope itself stays active, so later
        // loads through it still run.
        model.coroutineScope.coroutineContext.cancelChildren()
    }

    // State to App
    fun reloadPack() {
        // A fresh State holds only the pack id, so image, rotation, footer and flags go back to
        // their defaults while the pack is fetched again.
        val packData = state?.packData ?: return
        val newState = State()
        newState.deferredPack = packData.id
        applyState(newState)
    }
    // State update and App to State
    fun unlock() {
        // Unlocking moves the footer to the selector, allows favourite and download, and marks the
        // pack as playable locally before the header is redrawn.
        val sstate = state ?: return

        footer.switchFooter(PackPreviewFooter.FooterType.SELECTOR)
        // The state is updated too, so a later applyState keeps the selector.
        sstate.footer(PackPreviewFooter.FooterType.SELECTOR)
        sstate.favable = true
        sstate.downloadable = true
        sstate.packData?.status = PackData.STATUS_PLAYABLE_LOCALLY

        updateViews()
    }
    // State to App
    fun updateProgress() {
        val state = state ?: return

        val packData = state.packData ?: return
        val history = history ?: return
        val regHistory = ArrayList<SaveHeader>()
        for (key in history.keys) {
            // Substring match on uid_rotation: for uid "p/a" with rotation off, keys "p/a_false_0"
            // and "p/a_false_4" are kept and saves made with rotation on are not.
            if (key.indexOf("${packData.imgs[state.img].uid}_${state.rotate}") != -1) {
                regHistory.add(history.getValue(key))
            }
        }

        // The selector receives only the matching saves.
        footer.diffSelector.setProgress(regHistory)
    }
    // State to App
    fun updateViews() {
        val state = state ?: return
        val packData = state.packData ?: return

        footer.visibility = View.VISIBLE
        val el = view.findViewById<TextView>(R.id.num_imgs)
        el.visibility = View.VISIBLE
        view.findViewById<View>(R.id.overlay).visibility = View.VISIBLE
        view.findViewById<View>(R.id.sceleton_overlay).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.header).visibility = View.VISIBLE
        view.findViewById<View>(R.id.fade).visibility = View.VISIBLE

        when (state.type) {
            Type.REGULAR -> {
                // With favourites allowed, a pack whose status equals STATUS_PLAYABLE shows the
                // checked button and any other status the plain one.
                if (state.favable) {
                    val isPlayable = packData.status == PackData.STATUS_PLAYABLE
                    view.findViewById<View>(R.id.fav_btn).visibility = if (!isPlayable) View.VISIBLE else View.GONE
                    view.findViewById<View>(R.id.fav_btn_checked).visibility = if (isPlayable) View.VISIBLE else View.GONE
                } else {
                    view.findViewById<View>(R.id.fav_btn).visibility = View.GONE
                    view.findViewById<View>(R.id.fav_btn_checked).visibility = View.GONE
                }
                // Download is offered only when state allows it and the pack id is not in
                // DownloadManager.dUids.
                view.findViewById<View>(R.id.download_btn).visibility = if (state.downloadable && !DownloadManager.dUids.contains(packData.id)) View.VISIBLE else View.GONE
            }
            Type.USER_IMAGES -> {
                view.findViewById<View>(R.id.fav_btn).visibility = View.GONE
                view.findViewById<View>(R.id.fav_btn_checked).visibility = View.GONE
                view.findViewById<View>(R.id.download_btn).visibility = View.GONE
            }
        }

        // The header shows only with the selector footer; otherwise it is invisible but keeps its
        // space.
        header.visibility = if (state.footer == PackPreviewFooter.FooterType.SELECTOR) View.VISIBLE else View.INVISIBLE

        val rotBtn = header.findViewById<Button?>(R.id.rot_btn)
        if (state.rotate) {
            rotBtn?.let {
                val text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.on))
                it.text = text
            }
        } else {
            rotBtn?.let {
                val text = resources.getString(R.string.rotation).replace("_state_", resources.getString(R.string.off))
                it.text = text
            }
        }

        view.findViewById<TextView>(R.id.name).text = packData.name
        val numImgs = packData.imgs.size
        // One image uses the singular string and any other count, including zero, the plural, with
        // _num_ replaced by the count.
        val msg = resources.getString(if (numImgs > 1) R.string.num_images_plural else  R.string.num_images_single)
            .replace("_num_", numImgs.toString())
        el.text = msg

        // Posted to the thread's looper, so the selector scroll and progress are set after the
        // messages already queued.
        Handler().post {
            footer.diffSelector.scrollX = state.selectorPos
            updateProgress()
        }
    }

    class PackPreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageEnc = view.findViewById(R.id.image)
    }
    /**
     * Binds each source url to an ImageEnc; urls and scope are fixed at creation.
     */
    class Adapter(context: Context, val urls: List<String>, val scope: CoroutineScope) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val inflater = LayoutInflater.from(context)

        /**
         * Set by applyState after construction; while it is 0, items get zero size.
         */
        var containerHeight = 0

        override fun getItemCount(): Int {
            return urls.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_pack_preview, parent, false)
            return PackPreviewViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as PackPreviewViewHolder

            val url = urls[position]

            // Width is 7/6 of the height, e.g. 600 px high gives 700 px, matching the snap math in
            // the scroll listener.
            val width = (containerHeight * 7f/6).toInt()
            holder.itemView.layoutParams.width = width
            holder.itemView.layoutParams.height = containerHeight
            // A recycled holder may still show or be loading an earlier image, so its load is
            // cancelled and its bitmap, size and id are reset before the new load.
            holder.img.setImageBitmap(null)
            holder.img.apply {
                cancelLoading()
                setImageBitmap(null)
                currentSize = null
                currentImageId = null
            }
            // The load runs in the adapter's scope, whose children onDetachedFromWindow cancels.
            holder.img.loadEnc(url, scope)
        }


    }
}
