/*
 * Shows the recommended packs tab: a list of pack rows fed by a RecommModel, a status line, and a
 * preview overlay. Setup runs once the root view is laid out. It configures the list and buttons,
 * gets the model, attaches two observers that receive this fragment, and starts a fetch.
 * parseServerPacks turns each pack into header, body and separator rows, and populatePackMap
 * counts rows per pack id, which updateStatus uses to tell an empty result. Actions in the preview
 * leave through the onPlay, onAuth, onPremium, onCatUpdate and onBack fields.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackItem
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.model.RecommModel
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecommFragment(internal val _width: Int) : Fragment() {

    /**
     * Assigned only inside the setup block, so the retry button and updateStatus fail with an
     * uninitialized-property error if they run before setup.
     */
    internal lateinit var model: RecommModel
    internal var adapter: PacksAdapter? = null

    internal val items: MutableList<PackItem> = mutableListOf()
    /**
     * Pairs of pack id and the number of list rows carrying that id, in first-seen order; a lookup
     * is a linear scan.
     */
    internal val packMap = mutableListOf<Pair<String, Int>>()

    // The tab's views, looked up in its view as the other tabs do.
    private val list get() = requireView().findViewById<RecyclerView>(R.id.list)
    /**
     * Each of these getters looks the view up again on every access, and requireView throws once
     * no view exists.
     */
    private val back_btn get() = requireView().findViewById<View>(R.id.back_btn)
    private val retry_btn get() = requireView().findViewById<View>(R.id.retry_btn)
    private val status_cont get() = requireView().findViewById<View>(R.id.status_cont)
    private val status_tf get() = requireView().findViewById<TextView>(R.id.status_tf)

    var packPreview: PackPreviewView? = null
    /**
     * Saved when play is chosen in a preview; the next preview opens with it and then clears it.
     */
    private var lastPreviewState: PackPreviewView.State? = null

    var onPlay: ((contPackData: GameDataLoader.GameData) -> Unit)? = null

    var onPremium: (() -> Unit)? = null

    var onCatUpdate: ((cat: String, packs: List<String>?) -> Unit)? = null

    var onAuth: (() -> Unit)? = null

    var onBack: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val res = inflater.inflate(R.layout.tab_recomms, container, false)

        // If layout has not happened yet, setup waits for the first layout change. The listener
        // removes itself first, so setup runs only once.
        if (!ViewCompat.isLaidOut(res) || res.isLayoutRequested) {
            res.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)

                    list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    list.itemAnimator = DefaultItemAnimator()
                    // With no off-screen cache, rows scrolled back into view are bound again by
                    // the adapter.
                    list.setItemViewCacheSize(0)
                    list.setHasFixedSize(true)

                    back_btn.setOnClickListener { onBack?.invoke() }
                    retry_btn.setOnClickListener { model.fetchData() }

                    requireView().findViewById<TextView>(R.id.cat_title).text = res.context.getString(R.string.cat_recommend)
                    status_cont.visibility = View.INVISIBLE

                    model = ViewModelProvider(this@RecommFragment).get(RecommModel::class.java)
                    model.packs.observe(viewLifecycleOwner, PacksDataObserver(this@RecommFragment), PacksListObserver(this@RecommFragment))
                    model.fetchData()
                }
            })
        } else {
            list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            list.itemAnimator = DefaultItemAnimator()
            list.setItemViewCacheSize(0)
            list.setHasFixedSize(true)

            back_btn.setOnClickListener { onBack?.invoke() }
            retry_btn.setOnClickListener { model.fetchData() }

            requireView().findViewById<TextView>(R.id.cat_title).text = res.context.getString(R.string.cat_recommend)
            status_cont.visibility = View.INVISIBLE

            model = ViewModelProvider(this@RecommFragment).get(RecommModel::class.java)
            model.packs.observe(viewLifecycleOwner, PacksDataObserver(this@RecommFragment), PacksListObserver(this@RecommFragment))
            model.fetchData()
        }

        return res
    }

    override fun onDestroy() {
        // Clearing the store releases the RecommModel along with the fragment, and the adapter is
        // disposed before the fragment is torn down.
        viewModelStore.clear()
        adapter?.dispose()
        super.onDestroy()
    }

    /**
     * For a pack with 12 images, slidesCount is 12/5 = 2 plus 1 for the remainder, so 3. The rows
     * are HEADER, BODY 0, SEPARATOR, BODY 1, SEPARATOR, BODY 2. A pack with no images gets only
     * its header. After all packs, one row with no pack is added: PRELOADER when more packs
     * follow, otherwise SEPARATOR. An empty input yields just that trailing row.
     */
    fun parseServerPacks(packs: List<GetPacksResponse.PackData>, more: Boolean): List<PackItem> {
        val res = mutableListOf<PackItem>()
        for (pack in packs) {
            // each body row shows up to five images
            val slidesCount = pack.imgs.size / 5 + if (pack.imgs.size % 5 == 0) { 0 } else { 1 }
            res.add(PackItem(PackItem.Type.HEADER, 0, pack))
            for (i in 0 until slidesCount) {
                res.add(PackItem(PackItem.Type.BODY, i, pack))
                if (slidesCount > 1 && i != slidesCount - 1) {
                    res.add(PackItem(PackItem.Type.SEPARATOR, 0, pack))
                }
            }
        }
        res.add(if (more) {
            PackItem(PackItem.Type.PRELOADER, 0, null)
        } else {
            PackItem(PackItem.Type.SEPARATOR, 0, null)
        })
        return res.toList()
    }

    /**
     * Adds one to the pack's count, or starts it at 1. Rows without pack data, such as the
     * trailing preloader or separator, are skipped. The 12-image pack above ends with a count of
     * 6.
     */
    fun populatePackMap(item: PackItem) {
        if (item.packData != null) {
            val key = item.packData!!.id
            val index = packMap.indices.firstOrNull { packMap[it].first == key }

            if (index != null) {
                packMap[index] = packMap[index].copy(first = key, second = packMap[index].second + 1)
            } else {
                packMap.add(Pair(item.packData!!.id, 1))
            }
        }
    }

    /**
     * Expects exactly "<pack id>/<image index>": "abc/3" opens pack abc at image 3. Any other part
     * count, including an id that itself contains "/", only dismisses the current preview. A
     * non-numeric index throws NumberFormatException.
     */
    fun showPackPreview(uid: String) {
        packPreview?.dismiss()

        val parts = uid.split("/")
        if (parts.size != 2) {
            return
        }

        val pid = parts[0]
        val img = parts[1].toInt()
        showPackPreview(pid, img)
    }

    /** Opens the preview of a listed pack (a tag pack's id "tagged/<tag>" included) at that image. */
    fun showPackPreview(pack: GetPacksResponse.PackData, img: Int) {
        packPreview?.dismiss()
        showPackPreview(pack.id, img)
    }

    /**
     * The height is the usable screen height, scaled by 0.95 on tablets. The width is height × 7/6
     * × 1.15, so a 1200-pixel height gives a width of about 1610, truncated by toInt.
     */
    private fun showPackPreview(pid: String, img: Int) {
        val usableScreenSize = ViewConfig.getAppUsableScreenSize(requireContext())
        var dialogMockupHeight = usableScreenSize.y.toFloat()
        if (AppData.instance.isTablet) {
            dialogMockupHeight *= 0.95f
        }
        val dialogHeight = dialogMockupHeight.toInt()
        val dialogWidth = (dialogHeight * (7f / 6f) * 1.15f).toInt()

        // The fragment's root must be a ConstraintLayout, because the preview is added to it as a
        // child view.
        val container = requireView() as ConstraintLayout
        packPreview = PackPreviewView(requireContext())
        packPreview?.apply {
            setContentSize(dialogWidth, dialogHeight)

            // Keeps the current preview state so the next opened preview restores it.
            onPlay = {
                lastPreviewState = packPreview?.state
                this@RecommFragment.onPlay?.invoke(it)
            }
            onAuth = { this@RecommFragment.onAuth?.invoke() }
            onPremium = this@RecommFragment.onPremium

            // Dropping the reference on dismiss means a later dismiss call does nothing.
            setOnDismiss { packPreview = null }

            // Favouriting and unfavouriting both report the "~USER" category with the pack list
            // from the preview; a download reports "~downloaded" with no list.
            onFav = { this@RecommFragment.onCatUpdate?.invoke("~USER", it) }
            onUnfav = { this@RecommFragment.onCatUpdate?.invoke("~USER", it) }
            onDownload = { this@RecommFragment.onCatUpdate?.invoke("~downloaded", null) }

            // A null result only shows a network error toast. The footer defaults to SELECTOR. If
            // the pack is not playable, a TYPE_TOKENS or TYPE_AD_OR_TOKENS cost gives
            // THREE_BUTTONS, and more than five images overrides that with PREMIUM. Active premium
            // returns it to SELECTOR. For example, an unplayable tokens pack with 8 images gets
            // PREMIUM unless premium is active. Nothing is applied when the preview has no state.
            onPackData = {
                val p = packPreview?.state
                var footerType = PackPreviewFooter.FooterType.SELECTOR

                if (it != null) {
                    if (p != null) {
                        if (it.status == GetPacksResponse.PackData.STATUS_PLAYABLE || it.status == GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY) {
                            footerType = PackPreviewFooter.FooterType.SELECTOR
                        } else {
                            if (it.cost.type == GetPacksResponse.PackCost.TYPE_TOKENS || it.cost.type == GetPacksResponse.PackCost.TYPE_AD_OR_TOKENS) {
                                footerType = PackPreviewFooter.FooterType.THREE_BUTTONS
                            }
                            if (it.imgs.size > 5) { footerType = PackPreviewFooter.FooterType.PREMIUM }
                        }

                        if (PremiumManager.premiumData?.active == true) { footerType = PackPreviewFooter.FooterType.SELECTOR }

                        // The save option is offered only when the pack id is not already in
                        // DownloadManager.dUids.
                        val savable = !DownloadManager.dUids.contains(it.id)

                        // The state now holds the loaded pack itself, so the deferred id is
                        // cleared before the data, image and footer are set.
                        p.deferredPack = null
                        p.packData(it)
                        p.img = img
                        p.favable = true
                        p.downloadable = savable
                        p.footer(footerType)

                        packPreview?.applyState(p)
                    }
                } else {
                    Toast.makeText(this@RecommFragment.context, this@RecommFragment.resources.getString(R.string.unknown_network_error), Toast.LENGTH_SHORT).show()
                }
            }
            onPremium = this@RecommFragment.onPremium

            // A state saved from a play action is applied as it is, without pid. Otherwise the
            // preview starts as a fresh REGULAR state that holds only pid as its deferred pack.
            if (lastPreviewState != null) {
                applyState(lastPreviewState!!)
            } else {
                applyState(PackPreviewView.State().apply {
                    type(PackPreviewView.Type.REGULAR)
                    deferredPack = pid
                })
            }

            container.addView(this)
            show()
        }
        // Cleared after each open, so a saved state is reused at most once.
        lastPreviewState = null
    }

    fun updateStatus() {
        when (model.status) {
            // An error shows the status line with the retry button, which calls fetchData on the
            // model again.
            RecommModel.FetchStatus.ERROR -> {
                status_cont.visibility = View.VISIBLE
                retry_btn.visibility = View.VISIBLE
                status_tf.text = requireContext().resources.getString(R.string.unknown_network_error)
            }
            RecommModel.FetchStatus.READY -> {
                // An empty list is reported only once the fetch is ready, and a loaded one hides an
                // earlier status; a busy fetch leaves the status unchanged.
                if (packMap.isEmpty()) {
                    status_cont.visibility = View.VISIBLE
                    retry_btn.visibility = View.GONE
                    status_tf.text = requireContext().resources.getString(R.string.no_recomm_saves)
                } else status_cont.visibility = View.INVISIBLE
            }
            RecommModel.FetchStatus.BUSY -> {}
        }
    }
}
