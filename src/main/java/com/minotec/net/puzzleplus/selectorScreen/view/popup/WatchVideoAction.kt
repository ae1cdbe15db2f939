/*
 * Shows FSAdManager's stored rewarded video on the view's activity, with onAdDidntEarnReward as
 * handler. Nothing happens without an activity or a video.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import com.minotec.net.puzzleplus.managers.FSAdManager

internal class WatchVideoAction(
    private val view: PackPreviewView
) : () -> Unit {
    override fun invoke() {
        view.getActivity()?.let {
            FSAdManager.video?.show(it, FSAdManager::onAdDidntEarnReward)
        }
    }
}
