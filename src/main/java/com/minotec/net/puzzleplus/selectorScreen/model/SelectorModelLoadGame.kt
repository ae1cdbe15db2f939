/*
 * Loads a saved puzzle on the IO dispatcher and delivers the outcome on the main thread. A
 * GameDataLoader.Loader is configured from the SaveHeader fields and loaded. Either the game data
 * or an error message is handed to the callback as a LoadResult.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.selectorScreen.model.SelectorModel.LoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

fun SelectorModel.loadGame(
    save: SaveHeader,
    context: Context,
    callback: (LoadResult) -> Unit
) {
    // This is shared between the worker block and the main-thread callback, and it stays null when
    // a regular exception is caught.
    var res: LoadResult? = null
    viewModelScope.launch(Dispatchers.IO) {
        supervisorScope {
            try {
                delay(100) // short pause before the load starts
                val resBuilder: GameDataLoader.Loader = GameDataLoader.Loader()
                // An imgId containing "npack" loads as REGULAR, and any other imgId loads as
                // USER_IMAGE.
                resBuilder.type(
                    if (save.imgId.indexOf("npack") == -1) GameDataLoader.GameData.GameType.USER_IMAGE
                    else GameDataLoader.GameData.GameType.REGULAR
                )
                resBuilder.diff = save.diff
                // Only the value 1 enables rotation.
                resBuilder.rotate = save.rotate == 1
                val gd: GameDataLoader.GameData? = resBuilder.load(save.imgId, context, null)
                if (gd != null) {
                    res = LoadResult(gd, null)
                } else {
                    res = LoadResult(null, "Unable to load game data")
                }
            } catch (e: Exception) {
                // res stays unset; the callback then gets the generic error
            } catch (e: OutOfMemoryError) {
                // An out-of-memory failure passes its message through, and that message may be
                // null.
                res = LoadResult(null, e.localizedMessage)
            }
        }
        withContext(Dispatchers.Main) {
            // A null res falls back to the generic error, which covers the swallowed-exception
            // path.
            callback(res ?: LoadResult(null, "Unable to load game data"))
        }

    }

}
