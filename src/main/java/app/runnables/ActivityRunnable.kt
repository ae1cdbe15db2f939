package app.runnables

import android.app.Activity
import android.content.Intent
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity

/**
 * A task run on an activity's UI thread, chosen by kind. Kind 1 ends the start: the preloader
 * (target) hands its launch intent, deep links included, to the selector and finishes, so Back
 * does not return to it.
 */
class ActivityRunnable(private val activity: Activity, private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        if (kind == 1) {
            // Kind 1 requires target to be the PreloaderActivity; any other object throws
            // ClassCastException.
            val preloader = target as PreloaderActivity
            // A copy of the preloader's intent keeps its action, data and extras for the selector.
            val intent = Intent(preloader.intent)
            intent.setClass(activity, SelectorActivity::class.java)
            // An existing selector is brought to the top and reused.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(intent)
            // Finished only after the selector is started.
            preloader.finish()
        }
    }
}
