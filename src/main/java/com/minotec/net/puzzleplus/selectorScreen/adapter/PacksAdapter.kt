/*
 * Feeds a RecyclerView with a list of picture packs mixed with preloader rows and native ad slots,
 * all held by one view holder class and told apart by the ordinal of each item's type. A pack
 * header shows the name and badges, and each body row shows up to five images picked from the pack
 * by the row's offset. After loadFirstAd, native ads are requested one at a time into nativeAds,
 * and each success asks for the next and refreshes the whole list. A generation counter bumped by
 * loadFirstAd and dispose makes answers to older requests be destroyed instead of shown. Callbacks
 * set by the owner handle previews, removals and requests for more data.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

/**
 * containerWidth is the list width in pixels, since row heights derived from it go straight into
 * layout params; delBtns lets faved packs show a remove button, and freeBadges can be changed
 * before a rebind to show or hide free badges.
 */
class PacksAdapter(
    private val containerWidth: Int,
    private val context: Context,
    val items: List<PackItem>,
    private val packMap: List<Pair<String, Int>>,
    var freeBadges: Boolean,
    private val delBtns: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    public var onShowPreview: ((data: GetPacksResponse.PackData, num: Int) -> Unit)? = null
    var onRemove: ((id: String) -> Unit)? = null
    var onNeedData: (() -> Unit)? = null

    /**
     * Bumping adGeneration first makes any ad still loading be destroyed when it arrives, and
     * clearing adLoading lets a later loadFirstAd start at once. Held ads are destroyed and
     * dropped, so later binds of ad slots find none.
     */
    fun dispose() {
        adGeneration++
        adLoading = false
        if (nativeAds.size > 0) {
            for (ad in nativeAds)
                ad.destroy()

            nativeAds.clear()
        }
    }

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    /**
     * The view type i is the ordinal of the item's PackItem.Type, so these numbers must stay in
     * step with the order of that enum's constants; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (i) {
            0 ->  run {
                val v = inflater.inflate(R.layout.item_pack_header, parent, false)
                PackViewHolder(v, i)
            }
            1 -> run {
                val v = inflater.inflate(R.layout.item_pack_body, parent, false)
                PackViewHolder(v, i)
            }
            2 -> run {
                val v = inflater.inflate(R.layout.item_pack_separator, parent, false)
                PackViewHolder(v, i)
            }
            3 -> run {
                val v = inflater.inflate(R.layout.item_pack_preloader, parent, false)
                PackViewHolder(v, i)
            }
            4 -> run {
                val v = inflater.inflate(R.layout.item_packs_native_admob, parent, false)
                PackViewHolder(v, i)
            }
            else -> throw Exception("unknown item type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as PackViewHolder
        val item = items[position]
        when (item.type) {
            PackItem.Type.HEADER -> {
                item.packData?.let { packData ->
                    h.name?.text = packData.name
                    // The premium icon shows only for packs with more than five images, which is
                    // more than one body row holds.
                    h.premiumIcon?.visibility = if (packData.imgs.size > 5) View.VISIBLE else View.GONE
                    // INVISIBLE rather than GONE keeps the button's space, so the header layout
                    // doesn't shift when it is hidden.
                    h.removeBtn?.visibility = if (delBtns && packData.faved) View.VISIBLE else View.INVISIBLE
                    h.free?.visibility = if (packData.cost.type == GetPacksResponse.PackCost.TYPE_FREE && freeBadges) View.VISIBLE else View.GONE

                    // Alpha and clickability are reset because a recycled holder may still carry a
                    // changed state from earlier use.
                    h.removeBtn?.alpha = 1f
                    h.removeBtn?.isClickable = true
                    h.removeBtn?.setOnClickListener {
                        onRemove?.invoke(packData.id)
                    }
                }
            }
            PackItem.Type.BODY -> {
                item.packData?.let { packData ->
                    h.images?.let { images ->
                        for (j in images.indices) {
                            // Each body row shows images offset*5 to offset*5+4 of the pack, e.g.
                            // offset 2 and j 3 give image 13. Cells past the end of imgs are made
                            // INVISIBLE so the row keeps its grid.
                            val imgData = item.offset * 5 + j
                            if (imgData < packData.imgs.size) {
                                val packImg = packData.imgs[imgData]
                                val imageUrl =
                                    if (packImg.icon_url.indexOf("file://") == -1)
                                        "https://media-host.example/contentnp/${packImg.icon_url}"
                                    else packImg.icon_url

                                (h.images!![j].parent as View).visibility = View.VISIBLE
                                h.images!![j].load(imageUrl, 4f)
                                h.images!![j].setOnClickListener {
                                    // The preview receives the absolute index in imgs, not the
                                    // cell index j.
                                    onShowPreview?.invoke(packData, item.offset * 5 + j)
                                }
                            } else {
                                (h.images!![j].parent as View).visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }
            PackItem.Type.PRELOADER -> {
                // A preloader row is a fifth of the width divided by the constant, e.g. width 1080
                // gives 216 / 1.166666667 ≈ 185 pixels; ad rows without media reuse this height.
                val height = containerWidth/5f / 1.166666667f
                h.itemView.layoutParams.height = height.toInt()

                // Runs on every bind of a preloader row, so the owner may be asked for data more
                // than once for the same row.
                onNeedData?.invoke()
            }
            PackItem.Type.NATIVE_BANNER -> {
                val view = h.itemView
                // one ad slot per (adStep + 1) items, starting at firstAdPosition
                val adIdx = (position - firstAdPosition) / (adStep+1)
                // Example: position 6 maps to ad 0, position 17 still to ad 0, and position 18 to
                // ad 1. A slot whose ad hasn't arrived is left unbound and starts no new load.
                if (adIdx < nativeAds.size) {
                    val nativeAd = nativeAds[adIdx]
                    view as NativeAdView
                // Registering asset views lets the SDK track each one. Assets lacking data are
                // hidden below: body, call to action and stars as INVISIBLE, the others as GONE so
                // their space collapses.
                view.mediaView = view.findViewById(R.id.ad_media)
                view.headlineView = view.findViewById(R.id.ad_headline)
                view.bodyView = view.findViewById(R.id.ad_body)
                view.callToActionView = view.findViewById(R.id.ad_call_to_action)
                view.iconView = view.findViewById(R.id.ad_app_icon)
                view.priceView = view.findViewById(R.id.ad_price)
                view.starRatingView = view.findViewById(R.id.ad_stars)
                view.storeView = view.findViewById(R.id.ad_store)
                view.advertiserView = view.findViewById(R.id.ad_advertiser)

                (view.headlineView as TextView).text = nativeAd.headline

                if (nativeAd.body == null) {
                    view.bodyView.visibility = View.INVISIBLE
                } else {
                    view.bodyView.visibility = View.VISIBLE
                    (view.bodyView as TextView).text = nativeAd.body
                }

                if (nativeAd.callToAction == null) {
                    view.callToActionView.visibility = View.INVISIBLE
                } else {
                    view.callToActionView.visibility = View.VISIBLE
                    (view.callToActionView as Button).text = nativeAd.callToAction
                }

                if (nativeAd.icon == null) {
                    view.iconView.visibility = View.GONE
                } else {
                    (view.iconView as ImageView).setImageDrawable(
                        nativeAd.icon!!.drawable
                    )
                    view.iconView.visibility = View.VISIBLE
                }

                if (nativeAd.price == null) {
                    view.priceView.visibility = View.GONE
                } else {
                    view.priceView.visibility = View.VISIBLE
                    (view.priceView as TextView).text = nativeAd.price
                }

                if (nativeAd.store == null) {
                    view.storeView.visibility = View.GONE
                } else {
                    view.storeView.visibility = View.VISIBLE
                    (view.storeView as TextView).text = nativeAd.store
                }

                if (nativeAd.starRating == null) {
                    view.starRatingView.visibility = View.INVISIBLE
                } else {
                    (view.starRatingView as RatingBar).rating =
                        nativeAd.starRating!!.toFloat()
                    view.starRatingView.visibility = View.VISIBLE
                }

                if (nativeAd.advertiser == null) {
                    view.advertiserView.visibility = View.GONE
                } else {
                    (view.advertiserView as TextView).text = nativeAd.advertiser
                    view.advertiserView.visibility = View.VISIBLE
                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                view.nativeAd = nativeAd
                    val vc = nativeAd.mediaContent?.videoController

                vc?.apply {
                    if (hasVideoContent()) {
                        setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                            override fun onVideoEnd() {
                                super.onVideoEnd()

                            }
                        })
                    }
                }

                var mediaContentAspectRatio = 1f

                if (nativeAd.mediaContent != null) {
                    mediaContentAspectRatio = nativeAd.mediaContent?.aspectRatio ?: 1.0f
                    // A zero ratio would divide by zero in the height formula below, so it falls
                    // back to 1.
                    if (mediaContentAspectRatio == 0f)
                        mediaContentAspectRatio = 1.0f

                        val h = (containerWidth/5f / 1.166666667f).toInt()

                        val layout = view.findViewById<Guideline>(R.id.guideline).layoutParams as ConstraintLayout.LayoutParams
                        // The guideline sits at ratio*h/width, and the height is then read back
                        // from it. Example: width 1080, h 185 and ratio 1.5 give guidePercent ≈
                        // 0.257; 1080*0.257 truncates to 277, and 277 / 1.5 gives a height of 184.
                        layout.guidePercent = mediaContentAspectRatio*h/containerWidth
                        val gp = (view.findViewById<Guideline>(R.id.guideline).layoutParams as ConstraintLayout.LayoutParams).guidePercent
                        view.layoutParams.height = ((containerWidth * gp).toInt() / mediaContentAspectRatio).toInt()
                } else {
                        val h = (containerWidth/5f / 1.166666667f).toInt()

                    view.layoutParams.height = h
                }

                (view.layoutParams as RecyclerView.LayoutParams).marginStart = 0
                (view.layoutParams as RecyclerView.LayoutParams).marginEnd = 0

                // Each bind of a filled ad slot for a user who isn't premium nudges loading on.
                // loadNextAd itself returns while a request is running or once maxAdsCount is
                // reached.
                if (PremiumManager.premiumData?.isPremium() != true)
                    loadNextAd()
                }
            }
            else -> {}
        }
    }

    public var curSlotId = ""
    public var maxAdsCount = 0

    val nativeAds = ArrayList<NativeAd>()
    private val firstAdPosition = 6
    private val adStep = 11
    /**
     * adLoading keeps at most one request in flight; adGeneration tags each request so callbacks
     * from before the last loadFirstAd or dispose are ignored.
     */
    private var adLoading = false
    private var adGeneration = 0

    /**
     * Starts a fresh ad sequence for a slot id. It bumps the generation so older pending loads are
     * discarded, destroys held ads and asks for the first one; the rest follow one by one from
     * loadNextAd's success callback.
     */
    public fun loadFirstAd(curSlotId: String, maxAdsCount: Int) {
        this.maxAdsCount = maxAdsCount
        this.curSlotId = curSlotId
        adGeneration++
        adLoading = false

        if (nativeAds.size > 0) {
            for (ad in nativeAds)
                ad.destroy()
        }

        nativeAds.clear()

        loadNextAd()
    }

    private fun loadNextAd() {
        // With maxAdsCount 0, as before loadFirstAd is called, nothing is ever requested.
        if (adLoading || nativeAds.size >= maxAdsCount)
            return

        adLoading = true
        val gen = adGeneration
        val builder = AdLoader.Builder(context, curSlotId)
        builder.forNativeAd { unifiedNativeAd ->
            if (gen != adGeneration) {
                unifiedNativeAd.destroy()
                return@forNativeAd
            }
            adLoading = false
            nativeAds.add(unifiedNativeAd)

            // The next request starts before the list refresh, chaining loads until maxAdsCount
            // ads are held or one fails.
            loadNextAd()

            // A full refresh rebinds every row, so ad slots pick up a newly arrived ad at their
            // index.
            notifyDataSetChanged()
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                // Only the current generation clears the flag. There is no retry here, so loading
                // resumes only when a filled ad slot is bound again or loadFirstAd runs.
                if (gen == adGeneration)
                    adLoading = false
                System.out.println("~ad: error(admob) code " + errorCode.code)
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }
}
