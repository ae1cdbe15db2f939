/*
 * Declares the view model's result holders: gallery packs with completed entries and save history,
 * and a load outcome carrying game data or an error message.
 */
package app.selector.model

import androidx.lifecycle.Q_2
import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse

class GalleryViewModel : Q_2() {
    class GalleryData(
        val packs: List<GalleryResponse.GalleryPack>,
        val completed: List<String>?,
        val history: List<SaveHeader>
    )

    data class LoadResult(
        val data: DownloadModels.GameData?,
        val errorMsg: String?
    )
}
