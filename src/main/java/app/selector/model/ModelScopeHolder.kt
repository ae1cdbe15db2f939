/*
 * Holds a main-dispatcher coroutine scope and a LoadResult pairing game data with an error
 * message.
 */
package app.selector.model

import com.minotec.net.puzzleplus.managers.DownloadModels.GameData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ModelScopeHolder {
    data class LoadResult(val data: GameData?, val errorMsg: String?)

    val scope = CoroutineScope(Dispatchers.Main)
}
