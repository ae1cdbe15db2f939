package app.selector.model

import androidx.lifecycle.ViewModel
import app.packs.DialogHelper
import com.minotec.net.puzzleplus.managers.db.entities.Tag

class TagSlidingUpModel(tag: Tag) : ViewModel() {

    var tag: Tag = tag

    var listener: DialogHelper.PackPreviewState? = null

    // pagination
    var currentPage = -1
    /**
     * -1 means no page has been fetched yet or the last fetch failed.
     */
    var totalPacks = -1
    val packs = ArrayList<Cat>()
}
