/*
 * Deletes a pack locally or through the server and hands a RemoveResult to the callback on the
 * main thread. The local path deletes the pack's downloaded directory, refreshes the download
 * list, prunes the pack from the cached categories, and deletes its database records unless
 * offline mode is on. The online path maps the server response to success or failure.
 */
package app.selector.model

import androidx.lifecycle.viewModelScope
import app.blitz2.ServerApi
import app.selector.PackRemovalCallback
import app.settings.AppSettings
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.RemovePackResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Removes a pack, either locally (downloaded files, cached structure and saved records)
 * or through the server, then posts the result to the main thread.
 * Local removal runs on the IO dispatcher.
 */
internal suspend fun removePackCoroutine(
    removeOnline: Boolean,
    packId: String,
    viewModel: PacksViewModel,
    state: PackRemovalCallback
) {

    if (!removeOnline) {
        // This is launched, not awaited, so the function returns before local removal finishes,
        // and the callback is the only completion signal.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val dir = DownloadManager.downloadedPacks[packId]
            if (dir != null && dir.exists()) {
                if (dir.isDirectory) {
                    x5.a_2.a(dir)
                }
            }

            // Refresh and rebuild cache
            DownloadManager.refreshDownloadedPacks()
            val categories = DownloadManager.dPacksStructure
            if (categories != null) {
                for (cat in categories) {
                    if (cat.dPacks.keys.contains(packId)) {
                        cat.dPacks.remove(packId)
                    }
                }
                // This runs once, after every category has been pruned, and is skipped when the
                // structure is null.
                DownloadManager.rebuildCategories()
            }

            // Remove the pack record from the database
            if (!AppSettings.instance.offlineMode) {
                JigsawDatabase.getInstance().puzzleDao.deleteByPackId(packId)
            }

            // Local removal always reports success, with no message or pictures.
            withContext(Dispatchers.Main) {
                val result = PacksViewModel.RemoveResult(true, null, null)
                state(result)
            }

        }
    }
    else {
        // This runs in the caller's coroutine context, not on the IO dispatcher.
        val removeTask: RemovePackResponse = ServerApi.removePack(packId)
        // A non-null error wins, even if shop_success is also set.
        if (removeTask.error!=null) {
            withContext(Dispatchers.Main) {
                val result = PacksViewModel.RemoveResult(false, "error:\n" + removeTask.error_text, null)
                state(result)
            }
        }
        else if(removeTask.shop_success){
            withContext(Dispatchers.Main) {
                val result = PacksViewModel.RemoveResult(true, null, removeTask.fav_pics)
                state(result)
            }
        }
        else{
            // With no error and no shop_success, the server's message is reported instead.
            withContext(Dispatchers.Main) {
                val result = PacksViewModel.RemoveResult(false, "error:\n" + removeTask.message, null)
                state(result)
            }
        }
    }

}
