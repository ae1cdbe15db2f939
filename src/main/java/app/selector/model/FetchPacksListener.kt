package app.selector.model

import android.view.View
import android.widget.TextView
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackItem
import com.minotec.net.puzzleplus.selectorScreen.adapter.PacksAdapter
import com.minotec.net.puzzleplus.selectorScreen.view.TagSlidingUpView

/**
 * Shows one fetched page of a tag's packs (up to 10) in the view: "ok" lists them, a click on an
 * image reports the pack id and image index to the view's onPack; any other status is shown in
 * message. While more packs follow this page, the trailing preloader row loads the next page.
 */
class FetchPacksListener(private val message: TextView,
                         private val page: Int,
                         private val view: TagSlidingUpView) : (String, List<GetPacksResponse.PackData>?, Int) -> Unit {

    override fun invoke(status: String, packs: List<GetPacksResponse.PackData>?, total: Int) {
        // The spinner is hidden on every outcome, failures included.
        view.progress.visibility = View.GONE
        if (status != "ok" || packs == null) {
            message.text = status
            message.visibility = View.VISIBLE
            return
        }
        message.visibility = View.GONE
        // The same rows as the packs tab: a header, a body row per five images, separators between bodies.
        val items = ArrayList<PackItem>()
        packs.forEach {
            items.add(PackItem(PackItem.Type.HEADER, 0, it))
            // Integer division. 12 images give 2 body rows and the last 2 images are not shown;
            // fewer than 5 give the header alone.
            val bodies = it.imgs.size / 5
            for (i in 0 until bodies) {
                items.add(PackItem(PackItem.Type.BODY, i, it))
                // No separator follows the last body; the next header or the trailing row comes
                // after it.
                if (i != bodies - 1) items.add(PackItem(PackItem.Type.SEPARATOR, 0, it))
            }
        }
        // Pages are zero-based with 10 packs each. Page 2 with 10 packs and total 35 gives 30 <
        // 35, so more follow.
        val hasMore = page * 10 + packs.size < total
        items.add(PackItem(if (hasMore) PackItem.Type.PRELOADER else PackItem.Type.SEPARATOR, 0, null))
        // A new adapter each time: the list shows only this page's rows.
        val adapter = PacksAdapter(view.list.width, view.context, items, emptyList(), false, false)
        adapter.onShowPreview = { pack, img -> view.onPack?.invoke(pack.id, img) }
        // Posted: the preloader asks while it is being bound, and loadPage drops the adapter.
        adapter.onNeedData = { view.post { if (view.list.adapter === adapter) view.loadPage(page + 1) } }
        view.list.adapter = adapter
    }
}
