/*
 * Reloads the stored user images. If the fragment reports that it is ready, it posts UiRunnable(2,
 * fragment) to the main looper.
 */
package app.selector

import android.os.Handler
import android.os.Looper
import app.support.UiRunnable
import com.minotec.net.puzzleplus.managers.DownloadManager

class RefreshAfterInitCoroutine(private val fragment: UserImagesFragment) {

    suspend fun run() {
        DownloadManager.refreshUserImages()
        if (fragment.isFragmentReady())
            Handler(Looper.getMainLooper()).post(UiRunnable(2, fragment))
    }

}
