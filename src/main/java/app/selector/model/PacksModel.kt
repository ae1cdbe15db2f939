package app.selector.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

/**
 * Holds the recommended packs and the status of their last fetch.
 */
class PacksModel : ViewModel() {

    val packs = MutableLiveData<List<GetPacksResponse.PackData>>()
    /**
     * Set before packs is posted, so observers reading it see the status of the same fetch.
     */
    var fetchStatus: Int = -1 // -1=not fetched, 0=loaded, 1=empty (no memories), 2=error

    /**
     * Wraps a position index.
     */
    class PositionHolder(val index: Int)
    var pendingPosition: PositionHolder? = null

    /**
     * Starts false and is never set by this class.
     */
    var initialized: Boolean = false
}
