/*
 * Binds a horizontal list of category cards for a selector screen. Each item subclass maps to a
 * view type number; onCreateViewHolder inflates a layout for that number, and onBindViewHolder
 * fills a CatItemViewHolder by the item's class. Card icons come from iconUrl, which turns a
 * category uid into a local file URL from DownloadManager state, a remote asset URL, or null. Taps
 * are reported through the onPack, onShowTab and onSave callbacks, so the owner sets these before
 * the list is used. Pack, tab and blitz taps fire only while clickable is non-null and its on flag
 * is true.
 */
package com.minotec.net.puzzleplus.selectorScreen.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import kotlin.math.roundToInt

class CatsHorAdapter(val context: Context, val items: List<CatsAdapter.CatItem>, val itemSize: Point, val clickable: CatsAdapter.Switcher?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Screen density, used to scale the leader avatars to 20 dp.
     */
    val dp = context.resources.displayMetrics.density
    val pc = context.resources.getString(R.string.pc)
    /**
     * The callbacks stay null until the owner assigns them; while null, the matching tap does
     * nothing.
     */
    var onPack: ((CatsAdapter.CatItem) -> Unit)? = null
    var onShowTab: ((CatsAdapter.TabData) -> Unit)? = null
    var onSave: ((SaveHeader) -> Unit)? = null

    override fun getItemCount() = items.size
    /**
     * These numbers must match the when in onCreateViewHolder; an item of any other class throws
     * here.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is CatsAdapter.BlitzItem -> 0
        is CatsAdapter.TabItem -> 1
        is CatsAdapter.SaveItem -> 2
        is CatsAdapter.PackItem -> 3
        is CatsAdapter.PackSkeletonItem -> 4
        is CatsAdapter.HistorySkeletonItem -> 5
        else -> throw Exception("unknown cat type")
    }
    fun iconUrl(catUid: String): String? {
        return if (catUid.split("/").size == 2) {
            val packUid = catUid.split("/")[0]
            val imgId = catUid.split("/")[1]
            if (packUid in DownloadManager.dUids) {
                val dir = DownloadManager.dPacks[packUid]?.parentFile?.absolutePath
                "file://$dir/$packUid/$imgId/icon.jpg"
            }
            else if (packUid == "my_images") {
                // user images are matched by the full "my_images/<id>" uid
                val img = DownloadManager.getUserImages().find { it.id == catUid }
                // Gives null when no user image matches or its icon path is null.
                img?.icon?.absolutePath?.let { "file://$it" }
            }
            else "https://assets.example/contentnp/$catUid/icon.jpg"
        }
        else if (catUid == "~downloaded") {
            // Collects four candidate icons from downloaded packs, newest pack first, but only the
            // first one is returned.
            val icons = arrayListOf<String>()
            if (DownloadManager.dPacks.isNotEmpty()) {
                val filesArray = arrayListOf<File>()
                filesArray.addAll(DownloadManager.dPacks.values)
                Collections.sort(filesArray) { f1, f2 ->
                    if (f1.lastModified() < f2.lastModified()) 1 else -1
                }
                var index = 0
                var i = 0
                // Walks the packs round-robin, raising the image index after each full pass. With
                // packs A (newer) and B, it yields A/0000, B/0000, A/0001, B/0001. Because the
                // index is appended after "000", index 10 would give "00010".
                while (icons.size < 4) {
                    val f = filesArray[i]
                    icons.add("file://${f.absolutePath}/000$index/icon.jpg")
                    if (i == filesArray.size - 1) {
                        i = 0
                        index++
                    }
                    else i++
                }
            }
            // Gives the newest pack's 0000 icon, or null when nothing is downloaded.
            icons.toList().getOrNull(0)
        }
        else if (catUid == "~my_images") {
            // Uses the first user image's icon. Any other uid without exactly one slash gets no
            // icon.
            if (DownloadManager.getUserImages().isNotEmpty()) {
                "file://${DownloadManager.getUserImages()[0].icon.absolutePath}"
            }
            else null
        }
        else null
    }

    override fun onBindViewHolder(holderImport: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds a CatItemViewHolder for every view
        // type.
        val holder = holderImport as CatItemViewHolder
        val item = items[position]
        // The width is set on every bind, so each card takes the width from itemSize regardless of
        // its layout.
        holder.itemView.layoutParams.width = itemSize.x
        when (item) {
            is CatsAdapter.BlitzItem -> {
                val data = AppData.instance.blitzData
                val leaders = data?.leaders
                if (leaders?.isNotEmpty() == true) {
                    holder.leaders_cont?.visibility = View.VISIBLE
                    // All avatar slots are hidden first so that a recycled card shows only the
                    // current leaders. The holder needs at least as many avatar views as there are
                    // leaders, or get(index) fails.
                    holder.leaders?.map { (it.parent as View).visibility = View.GONE }
                    for ((index, leader) in leaders.withIndex()) {
                        val url = leader.user_data.avatar
                        val iv = holder.leaders?.get(index)
                        (iv?.parent as View).visibility = View.VISIBLE
                        iv.load(url, 20 * dp)
                    }
                }
                else {
                    // INVISIBLE keeps the leader area's space, so the card layout does not shift.
                    holder.leaders_cont?.visibility = View.INVISIBLE
                }
                if (data != null) {
                    holder.img.load("https://assets.example/contentnp/${data.uid}/icon.jpg",
                        4.0F)
                    val endsIn = data.ends_in
                    // ends_in is read as seconds. For example, 3600 gives the single-hour text,
                    // 5400 gives "2" hours (1.5 rounded), 86400 gives the single-day text, and
                    // 200000 gives "2" days.
                    var text = when {
                        endsIn < 86400F -> {
                            when {
                                endsIn <= 3600F -> {
                                    context.resources.getString(R.string.cat_blitz_hour)
                                }
                                else -> {
                                    context.resources.getString(R.string.cat_blitz_hours)
                                        .replace("_hours_",
                                            (endsIn / 3600F).roundToInt().toString())
                                }
                            }
                        }
                        else -> {
                            when {
                                endsIn <= 86400F -> {
                                    context.resources.getString(R.string.cat_blitz_day)
                                }
                                else -> {
                                    context.resources.getString(R.string.cat_blitz_days)
                                        .replace("_days_",
                                            (endsIn / 86400F).roundToInt().toString())
                                }
                            }
                        }
                    }
                    // Negative values first pass through the hour branch and are then replaced by
                    // the finished text.
                    if (endsIn < 0) text = context.resources.getString(R.string.cat_blitz_finished)
                    holder.name.text = text
                    // The blitz card opens the blitz tab (BlitzOverPopup is the game screen's result
                    // popup and needs a finished blitz).
                    holder.itemView.setOnClickListener {
                        if (clickable?.on == true) onShowTab?.invoke(CatsAdapter.TabData("~blitz", text))
                    }
                }
            }
            is CatsAdapter.TabItem -> {
                holder.name.text = item.name
                holder.itemView.setOnClickListener {
                    if (clickable?.on == true) onShowTab?.invoke(CatsAdapter.TabData(item.tabId, item.name))
                }
                // Without an iconUid the tab id itself is looked up, so tab ids such as
                // "~downloaded" or "~my_images" get their special icons. When the lookup gives
                // null, the placeholder is shown instead of an image.
                val iconUrl = iconUrl(item.iconUid ?: item.tabId)
                if (iconUrl != null) {
                    holder.placeholder.visibility = View.INVISIBLE
                    holder.img.load(iconUrl, 4.0F)
                }
                else {
                    holder.img.reset()
                    holder.placeholder.visibility = View.VISIBLE
                }
            }
            is CatsAdapter.SaveItem -> {
                // A new SimpleDateFormat is built on each bind and uses the default locale.
                holder.date?.text = SimpleDateFormat("dd MMM yy HH:mm").format(item.save.date)
                // Sets state_selected when rotate is 1 and an empty state otherwise, so the icon's
                // state-dependent drawable shows the rotation flag.
                holder.rot_icon.setImageState(if (item.save.rotate == 1)
                    intArrayOf(android.R.attr.state_selected) else IntArray(0), false)
                // The diff code 0 to 12 picks a fixed number shown before the pc string, followed
                // by completion as a whole percent (0.756 shows 75, since toInt truncates). Any
                // other diff throws during bind.
                holder.diff?.text = "${when (item.save.diff) {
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
                }} $pc,${(item.save.completed * 100).toInt()}%"
                // iconUrl can return null here, and that value is passed straight to load.
                holder.img.load(iconUrl(item.save.imgId), 4.0F)
                holder.itemView.setOnClickListener {
                    // Save cards ignore the clickable switch and build a new popup on every tap.
                    val popup = HistoryJumpPopup(context)
                    // The jump only runs when the popup's action fires; onSave then loads the save.
                    popup.onJump = {
                        onSave?.invoke(item.save)
                    }
                    popup.showPopup(item.save)
                }
            }
            is CatsAdapter.PackItem -> {
                holder.name.text = item.name
                // When the uid is null, the listener is cleared so that a recycled card does not
                // keep the previous pack's tap action.
                if (item.uid != null) {
                    holder.placeholder.visibility = View.INVISIBLE
                    holder.img.load(iconUrl(item.uid), 4.0F)
                    holder.itemView.setOnClickListener {
                        if (clickable?.on == true) onPack?.invoke(item)
                    }
                }
                else {
                    holder.itemView.setOnClickListener(null)
                    holder.img.reset()
                    holder.placeholder.visibility = View.VISIBLE
                }
            }
            is CatsAdapter.PackSkeletonItem -> {
                // skeleton
            }
            is CatsAdapter.HistorySkeletonItem -> {
                // skeleton
            }
            else -> throw Exception("unknown cat type")
        }
    }

    /**
     * Types 1 and 3 share the pack layout, and 4 and 5 share the skeleton layout. Skeleton items
     * get only the width set during bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_blitz, parent, false))
        1 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_pack, parent, false))
        2 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_history, parent, false))
        3 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_pack, parent, false))
        4 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_pack_skeleton, parent, false))
        5 -> CatItemViewHolder(inflater.inflate(R.layout.item_cat_pack_skeleton, parent, false))
        else -> throw Exception("unknown cat type")
    }
}
