/*
 * Shows the privacy consent form when a consent state exists and allows requests, and otherwise
 * shows an unavailable message. The task is marked complete on both paths, so callers waiting on
 * it always resume.
 */
package app.selector.model

import android.app.Activity
import android.widget.Toast
import app.selector.actions.ScreenTaskAction
import app.support.GdprManager
import com.minotec.net.puzzleplus.R

suspend fun updatePrivacy(host: Activity, taskReport: ScreenTaskAction) {
    val state = GdprManager.consentState
    if (state == null || !state.canRequest) {
        Toast.makeText(host, host.resources.getString(R.string.user_messaging_unavailable),
                Toast.LENGTH_SHORT).show()
        taskReport.complete()
        return
    }

    GdprManager.loadForm(host)
    GdprManager.showForm(host)
    taskReport.complete()
}
