/*
 * Shows the privacy consent form only when GdprManager's consent state allows requests. Otherwise
 * it shows a toast and reports -1.
 */
package app.selector.model

import android.app.Activity
import android.widget.Toast
import app.support.GdprManager
import app.selector.actions.FeatureHandler
import com.minotec.net.puzzleplus.R

internal suspend fun SelectorModel.updatePrivacy(
    activity: Activity,
    resultHandler: FeatureHandler
) {
    val manager = GdprManager
    val state = manager.consentState
    if (state == null || !state.canRequest) {
        Toast.makeText(
            activity,
            activity.getString(R.string.cannot_display_privacy_settings),
            Toast.LENGTH_LONG
        ).show()
        resultHandler(-1)
    } else {
        manager.loadForm(activity)
        // On the success path the handler is called twice: 0 after the form loads and 1 after it
        // is shown.
        resultHandler(0)
        manager.showForm(activity)
        resultHandler(1)
    }
}
