/*
 * Loads a pack's game data and turns every outcome into a ModelLoadResult that holds either the
 * data or an error message. The outer invoke runs the load step through CoreUtils.suspendAndRun,
 * stores the result in the shared reference and then gives that same value to the callback. The
 * load step waits briefly, then runs the loader on the IO dispatcher.
 */
package app.selector.model

import android.content.Context
import app.ads.CoreUtils
import app.game.callbacks.TrayCallback
import app.packs.PackDataCallback
import com.minotec.net.puzzleplus.managers.DownloadModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Loads the game data of a pack and passes the result to the callback. */
class GameLoadCoroutine(
    private val loadResult: Ref.ObjectRef<ModelScopeHolder.ModelLoadResult>,
    private val callback: PackDataCallback,
    private val loader: DownloadModels.DownloadRequest,
    private val packId: String,
    private val context: Context,
    private val dialogHandler: TrayCallback,
) {
    // Store the result in the shared reference, then report it
    suspend operator fun invoke() {
        loadResult.element =
            CoreUtils.suspendAndRun {
                GameLoadStep(loader, packId, context, dialogHandler).invoke()
            }
        // Reads the value back from the reference, so the callback gets the same value the caller
        // now holds.
        callback.supply(loadResult.element)
    }

    private class GameLoadStep(
        private val loader: DownloadModels.DownloadRequest,
        private val packId: String,
        private val context: Context,
        private val dialogHandler: TrayCallback,
    ) {
        suspend operator fun invoke(): ModelScopeHolder.ModelLoadResult =
            try {
                delay(100)
                val gameData =
                    withContext(Dispatchers.IO) {
                        GameDataStep(loader, packId, context, dialogHandler).invoke()
                    }
                // A loader that returns null without throwing still gives a failed result, with a
                // fixed message in place of an exception text.
                if (gameData != null) ModelScopeHolder.ModelLoadResult(gameData, null) else ModelScopeHolder.ModelLoadResult(null, "unknown loading error")
            } catch (e: java.lang.Exception) {
                ModelScopeHolder.ModelLoadResult(null, e.localizedMessage)
            } catch (e: OutOfMemoryError) {
                ModelScopeHolder.ModelLoadResult(null, e.localizedMessage)
            }

        private class GameDataStep(
            private val loader: DownloadModels.DownloadRequest,
            private val packId: String,
            private val context: Context,
            private val dialogHandler: TrayCallback,
        ) {
            suspend operator fun invoke(): DownloadModels.GameData? = loader.load(packId, context, dialogHandler)
        }
    }
}
