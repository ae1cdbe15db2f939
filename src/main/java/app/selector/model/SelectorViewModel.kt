/*
 * Declares LoadResult, which pairs optional game data with an optional error message.
 */
package app.selector.model

import androidx.lifecycle.ViewModel
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData

class SelectorViewModel : ViewModel() {

    data class LoadResult (val data: GameData?, val errorMsg: String?)
}
