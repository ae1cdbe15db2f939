/*
 * Holds the tag being shown, an optional listener, and the pagination state that
 * FetchPacksCoroutine fills.
 */
package app.selector.model

import androidx.lifecycle.ViewModel
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView

class TagSlidingUpModel(tag: Tag) : ViewModel() {

    var tag: Tag = tag

    var listener: PackPreviewView.State? = null

    // pagination
    var currentPage = -1
    var totalPacks = -1
    val packs = ArrayList<GetPacksResponse.PackData>()
}
