/*
 * Turns server pack data into a flat list of rows and binds each row by its type. Each pack gets a
 * header, then image rows of five separated by spacers. A closing separator follows, plus a page
 * navigation bar when there are more than ten packs in total. View types are the ItemType
 * ordinals, which onCreateViewHolder maps back to layouts. The rows are built once in init and
 * kept in a private list that getItemCount and binding read directly, not passed to submitList.
 */
package app.home.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.callbacks.ResponseDispatcher
import app.home.rows.PackListItem.ItemType.HEADER
import app.home.rows.PackListItem.ItemType.IMGS
import app.home.rows.PackListItem.ItemType.NAV_BAR
import app.home.rows.PackListItem.ItemType.SEPARATOR
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse.PackData
import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView
import puzzle.support.GalleryCatalog

class PackListAdapter(
    private var totalCount: Int,
    private val curPage: Int,
    packs: List<PackData>
) : ListAdapter<PackListItem, PackViewHolder>(PackDiffCallbacks.ITEM_CALLBACK) {

    /**
     * Read only when the navigation bar row is created, so later changes do not reach an existing
     * bar.
     */
    var pageListener: ResponseDispatcher? = null
    /**
     * Not called in this file; the adapter itself is handed to each image's click listener
     * instead.
     */
    var imageClickListener: ((String, Int) -> Unit)? = null

    private val items = ArrayList<PackListItem>()

    init {
        val temp = ArrayList<PackListItem>()
        for (pack in packs) {
            // Reused per pack, so each pack's rows are collected and then appended together.
            temp.clear()
            temp.add(PackListItem(HEADER, pack, 0))
            val n = pack.imgs.size
            // one IMGS row per five images, separated from each other
            for (i in 0 until n) {
                // A new row starts at every multiple of five. For example, 12 images give HEADER,
                // IMGS(0), SEPARATOR, IMGS(5), SEPARATOR, IMGS(10). A pack with no images gets
                // only its header.
                if (i % 5 == 0) {
                    if (i > 0) temp.add(PackListItem(SEPARATOR, pack, 0))
                    temp.add(PackListItem(IMGS, pack, i))
                }
            }
            items.addAll(temp)
        }

        items.add(PackListItem(SEPARATOR, null, 0))
        // The bar appears only when more than one page of ten exists, matching the page count
        // computed for it.
        if (totalCount > 10) {
            items.add(PackListItem(NAV_BAR, null, 0))
            items.add(PackListItem(SEPARATOR, null, 0))
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The ordinal is the view type, and onCreateViewHolder turns it back into an ItemType
        // through entries.
        return items[position]?.type?.ordinal ?: 0
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        val item = items[position]
        // Separator and nav bar rows carry a null pack, so they return here unbound; the bar is
        // configured when it is created.
        val pack = item.pack ?: return

        when (item.type) {
            HEADER -> {
                holder.name?.text = pack.name

                // The badge is shown for free-cost packs unless premium data says the user is
                // premium; null premium data counts as not premium.
                holder.premiumBadge?.visibility =
                    if (pack.cost.type == GetPacksResponse.PackCost.TYPE_FREE && PremiumManager.premiumData?.isPremium() != true)
                        View.VISIBLE
                    else
                        View.INVISIBLE

                // More than five images means the pack spans more than one IMGS row.
                holder.moreIcon?.visibility =
                    if (pack.imgs.size > 5) View.VISIBLE else View.GONE
            }
            IMGS -> {
                val imgs = holder.images
                // Fills five slots starting at item.offset. With offset 10 and 12 images, slots 0
                // and 1 show images 10 and 11, and slots 2 to 4 are hidden. INVISIBLE keeps the
                // row's spacing.
                for (i in 0 until 5) {
                    val index = item.offset + i
                    if (index < pack.imgs.size) {
                        val iconUrl = GalleryCatalog.getContentDir() + "/" + pack.imgs[index].icon_url
                        (imgs[i].parent as View).visibility = View.VISIBLE
                        imgs[i].load(iconUrl)
                        // Receives the slot position i within the row, not the absolute image
                        // index.
                        imgs[i].setOnClickListener(PackDataClickListener(this, pack, item, i))
                    } else {
                        (imgs[i].parent as View).visibility = View.INVISIBLE
                    }
                }
            }
            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewTypeId: Int): PackViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layoutRes = when (PackListItem.ItemType.entries[viewTypeId]) {
            HEADER -> R.layout.item_menu
            IMGS -> R.layout.items_5
            SEPARATOR -> R.layout.separator
            NAV_BAR -> {
                val nav = layoutInflater.inflate(R.layout.nav_bar, parent, false) as NavBarView
                // Rounded up, so 25 items give 3 pages; pageListener must be set before this
                // row is created or the bar gets null.
                nav.totalPages = (totalCount + 9) / 10
                nav.curPage = curPage
                nav.onPage = pageListener
                // Returns early, so the nav bar skips the generic inflate below.
                return PackViewHolder(nav)
            }
        }
        val view = layoutInflater.inflate(layoutRes, parent, false)
        return PackViewHolder(view)
    }
}
