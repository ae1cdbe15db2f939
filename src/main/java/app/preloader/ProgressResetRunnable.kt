package app.preloader

import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity

/**
 * A UI-thread step of the preloader, chosen by kind: 0, posted as the full start begins, sets the
 * progress view back to empty.
 */
class ProgressResetRunnable(private val kind: Int, private val activity: PreloaderActivity) : Runnable {
    override fun run() {
        // Any kind but 0 does nothing.
        if (kind == 0) PreloaderActivity.updateProgress(activity, 0f)
    }
}
