/*
 * Asks the model to update privacy for the view's activity, then runs PrivacyLoadAction. This is
 * skipped when there is no activity.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

internal class PrivacyAction(
    private val view: PackPreviewView
) : () -> Unit {
    override fun invoke() {
        view.getActivity()?.let { activity ->
            view.model.updatePrivacy(
                activity,
                PrivacyLoadAction(view, activity)
            )
        }
    }
}
