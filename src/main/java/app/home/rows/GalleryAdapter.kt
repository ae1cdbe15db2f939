/*
 * Turns a list of home row items into fixed-width preview cards in a RecyclerView. getItemViewType
 * maps each row class to a number, onCreateViewHolder maps that number to a layout, and
 * onBindViewHolder fills a PackPreviewHolder based on the row class, so these three mappings must
 * stay in step. Icon paths for gallery, save and tag rows come from resolveIconUrl, which turns a
 * row id into a file or content-directory path. Click listeners are attached on each bind and
 * replace whatever a recycled view held before.
 */
package app.home.rows

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.blitz.NavClickListener
import app.blitz.ScreenClickListener
import app.content.ContentDir
import app.selector.CatsHandler
import app.selector.FavHandler
import app.selector.ItemClickHandler
import app.settings.AppSettings
import app.support.FileModifiedComparator
import app.util.roundValue
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import java.text.SimpleDateFormat
import java.util.Collections

/**
 * itemSize.x becomes the width of every card on bind.
 */
class GalleryAdapter(
    val context: Context,
    val items: ArrayList<HomeRowAdapter.RowItem>,
    val itemSize: Point,
    val clickListener: HomeRowAdapter.ViewState?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dataSource: FavHandler? = null
    var sectionSource: ItemClickHandler? = null
    var cardSource: CatsHandler? = null


    private val inflater = LayoutInflater.from(context)
    /**
     * Density scales the 20 dp corner radius used for leader avatars.
     */
    private val density = context.resources.displayMetrics.density
    /**
     * Read once here and reused in every save row subtitle.
     */
    val puzzlesLabel = context.resources.getString(R.string.puzzle_info_puzzles)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * These numbers must match the cases in onCreateViewHolder, and any other row subclass throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is HomeRowAdapter.BannerRow -> 0
            is HomeRowAdapter.GalleryRow -> 1
            is HomeRowAdapter.SaveRow -> 2
            is HomeRowAdapter.TagRow -> 3
            is HomeRowAdapter.PlaceholderRow -> 4
            is HomeRowAdapter.FooterRow -> 5
            else -> throw Exception("unknown cat type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every layout chosen in onCreateViewHolder is wrapped in PackPreviewHolder, so this cast
        // holds for all view types.
        val vh = holder as PackPreviewHolder
        val item = items[position]

        val thumbnail = vh.thumbnail
        // Set on every bind so each card, new or recycled, gets itemSize.x as its width.
        vh.itemView.layoutParams.width = itemSize.x
        val radius = 4f
        val title = vh.title
        when (item) {
            is HomeRowAdapter.BannerRow -> {
                val leaderboard = AppSettings.instance.blitzData
                val leaders = leaderboard?.leaders
                if (leaders != null && leaders.isNotEmpty()) {
                    vh.container?.visibility = View.VISIBLE
                    val thumbnails = vh.thumbnails
                    // Every avatar slot is hidden first, so a recycled banner that showed more
                    // leaders drops the extra slots, and then one slot is shown per leader. Slot i
                    // is fetched by index, so the holder needs at least as many thumbnails as
                    // there are leaders.
                    thumbnails?.map { (it.parent as View).visibility = View.GONE }
                    for (i in leaders.indices) {
                        val avatar = leaders[i].user_data.avatar
                        val image = thumbnails?.get(i)
                        (image?.parent as View).visibility = View.VISIBLE
                        image!!.loadInto(avatar, 20 * density)
                    }
                } else {
                    // INVISIBLE keeps the container's space in the layout, unlike the GONE used
                    // for single avatar slots.
                    vh.container?.visibility = View.INVISIBLE
                }
                if (leaderboard != null) {
                    thumbnail.loadInto("${ContentDir.getContentDir()}/${leaderboard.uid}/icon.jpg", radius)
                    // ends_in is compared against 3600 and 86400, so it counts seconds. For
                    // example, 7200 is under a day and over an hour, so the hours string gets
                    // _hours_ replaced with 7200 / 3600 passed through roundValue.
                    val sp = leaderboard.ends_in
                    val hours = sp < 3600 * 24
                    val timeLabel =
                        if (hours) {
                            if (sp <= 3600) {
                                context.resources.getString(R.string.home_less_hour)
                            } else {
                                val timeRaw = context.resources.getString(R.string.home_hours)
                                timeRaw.replace("_hours_", (sp / 3600).roundValue().toString())
                            }
                        } else {
                            // In this branch sp is at least 86400, so the less-than-a-day text
                            // appears only when sp equals 86400 exactly.
                            if (sp <= 3600 * 24) {
                                context.resources.getString(R.string.home_less_day)
                            } else {
                                val timeRaw = context.resources.getString(R.string.home_days)
                                timeRaw.replace("_days_", (sp / 86400).roundValue().toString())
                            }
                        }
                    // A negative remaining time replaces whatever label was built above with the
                    // out-of-time text.
                    title.text = if (sp < 0) context.resources.getString(R.string.label_out_of_time) else timeLabel
                    // The banner only gets a click listener when leaderboard data exists.
                    vh.itemView.setOnClickListener(NavClickListener(1, this@GalleryAdapter))
                }
            }
            is HomeRowAdapter.PlaceholderRow, is HomeRowAdapter.FooterRow -> {

            }
            is HomeRowAdapter.GalleryRow -> {
                val icon = vh.icon
                title.text = item.key
                vh.itemView.setOnClickListener(ScreenClickListener(this@GalleryAdapter, 1, item))
                val imagePath = item.imagePath
                // For the "~gallery" type the icon comes from the content directory only when
                // imagePath is set. Other types pass imagePath, or the type itself when imagePath
                // is null, to resolveIconUrl, which can return null.
                val override: String? =
                    if (GALLERY == item.type) {
                        if (imagePath != null) "${ContentDir.getContentDir()}/$imagePath/icon.jpg" else null
                    } else {
                        resolveIconUrl(imagePath ?: item.type)
                    }
                // A null path resets the thumbnail and shows the placeholder icon in place of a
                // loaded image.
                if (override != null) {
                    icon.visibility = View.INVISIBLE
                    thumbnail.loadInto(override, radius)
                } else {
                    thumbnail.reset()
                    icon.visibility = View.VISIBLE
                }


            }
            is HomeRowAdapter.SaveRow -> {
                val saveHeader = item.saveHeader
                val date = vh.price
                if (date != null) {
                    // Uses the device's default locale, and a new formatter is built on each bind.
                    val dateStr = SimpleDateFormat("dd MMM yy HH:mm").format(saveHeader.date)
                    date.text = dateStr
                }
                // A rotate value of 1 selects the badge's selected state. The empty array clears
                // that state, so a recycled badge does not keep it.
                val state = if (saveHeader.rotate == 1) intArrayOf(android.R.attr.state_selected) else intArrayOf()
                vh.badge.setImageState(state, false)
                saveHeader.let { saveHeader1 ->
                    vh.subtitle?.let {
                        // piece count of the difficulty level
                        val imgArea = when (saveHeader1.diff) {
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
                        var raw = imgArea.toString() + " " + puzzlesLabel + ", "
                        // Example: diff 2 with completed 0.456 gives "154 <puzzles label>, 45%",
                        // because toInt truncates 45.6.
                        val completed = (saveHeader1.completed * 100).toInt()
                        raw += "$completed%"
                        it.text = raw
                    }

                }
                // The save's imgId goes through the same path resolution as tag rows and
                // non-gallery rows.
                thumbnail.loadInto(resolveIconUrl(saveHeader.imgId), radius)
                vh.itemView.setOnClickListener(ActionClickListener(this@GalleryAdapter, 0, item))
            }
            is HomeRowAdapter.TagRow -> {
                val icon = vh.icon
                // Tag rows show their id as the title and pass their title to resolveIconUrl as
                // the icon id.
                title.text = item.id
                val thumbId = item.title
                if (thumbId != null) {
                    icon.visibility = View.INVISIBLE
                    thumbnail.loadInto(resolveIconUrl(thumbId), radius)
                } else {
                    thumbnail.reset()
                    icon.visibility = View.VISIBLE
                }
                vh.itemView.setOnClickListener(TagClickListener(this@GalleryAdapter, item))
            }
            else -> throw Exception("unknown cat type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 1 and 3 share the gallery preview layout, and types 4 and 5 share the category
        // layout. The numbers come from getItemViewType.
        val layoutId = when (viewType) {
            0 -> R.layout.home_banner_item
            2 -> R.layout.home_item_save
            3 -> R.layout.gallery_list_item_preview
            1 -> R.layout.gallery_list_item_preview
            4 -> R.layout.cat_list_item_preview
            5 -> R.layout.cat_list_item_preview
            else -> throw Exception("unknown cat type")
        }
        val view = inflater.inflate(layoutId, parent, false)
        return PackPreviewHolder(view)
    }

    companion object {

        /**
         * Accepts three input shapes: "uid/img", "~downloaded" and "~my_images". Anything else,
         * including ids with more or fewer slashes, returns null.
         */
        fun resolveIconUrl(rawUrl: String): String? {

            if(rawUrl.split("/").size==2){
                val uid = rawUrl.split("/")[0]
                val img = rawUrl.split("/")[1]
                if (DownloadManager.isUidDownloaded(uid)) return "file://" + DownloadManager.downloadedPacks[uid]?.parentFile?.absolutePath  + "/" + uid + "/" + img + "/icon.jpg"
                if(uid=="my_images")return DownloadManager.userImages.firstOrNull{it.id==rawUrl}?.let{"file://"+it.icon.absolutePath}
                return "${ContentDir.getContentDir()}/$rawUrl/icon.jpg"
            }else if(rawUrl=="~downloaded"){
                val rez = ArrayList<String>()
                if(DownloadManager.downloadedPacks.isNotEmpty()){
                    var index = 0
                    // Packs are sorted with FileModifiedComparator before icons are picked.
                    var array = ArrayList(DownloadManager.downloadedPacks.values)
                    val comparator = FileModifiedComparator()
                    Collections.sort(array, comparator)
                    var fi = 0
                    // cycle through the packs until four icon paths are collected
                    while(rez.size<4){
                        // Walks the packs round-robin and bumps fi after each full pass. With
                        // three packs it collects p0/0000, p1/0000, p2/0000 and then p0/0001. The
                        // loop relies on the non-empty check above to end.
                        rez.add("file://${array[index].absolutePath}/000${fi}/icon.jpg")
                        if(index==array.size-1){
                            fi++
                            index=0
                        } else index++
                    }
                }
                // Only the first collected path is returned. With no downloaded packs, rez stays
                // empty and the result is null.
                val file = rez.toList().elementAtOrNull(0)
                return file
            }else if(rawUrl=="~my_images"){
                // Returns the first user image's icon, or null when there are no user images.
                return DownloadManager.userImages.elementAtOrNull(0)?.let{"file://"+it.icon.absolutePath}

            }
            return null
        }

            /**
             * Row type whose icon is read straight from the content directory under imagePath.
             */
            private const val GALLERY = "~gallery"
    }
}
