/*
 * Starts a pack download by switching to the IO dispatcher and passing the pack id and the three
 * handlers to DownloadManager.downloadPack; the inner step class only wraps that call.
 */
package app.selector.model

import app.packs.CompletionHandler
import app.packs.FailureHandler
import app.packs.ProgressHandler
import com.minotec.net.puzzleplus.managers.DownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadPackCoroutine(
    private val packId: String,
    private val listener: ProgressHandler,
    private val progressListener: CompletionHandler,
    private val completeListener: FailureHandler,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            // The handlers are passed by position, so their order in the constructor must match
            // the parameter order of downloadPack.
            DownloadPackStep(packId, listener, progressListener, completeListener).invoke()
        }
    }

    private class DownloadPackStep(
        private val packId: String,
        private val listener: ProgressHandler,
        private val progressListener: CompletionHandler,
        private val completeListener: FailureHandler,
    ) {
        suspend operator fun invoke() {
            DownloadManager.downloadPack(packId, listener, progressListener, completeListener)
        }
    }
}
