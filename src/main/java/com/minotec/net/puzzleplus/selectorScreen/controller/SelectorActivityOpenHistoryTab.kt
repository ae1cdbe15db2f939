package com.minotec.net.puzzleplus.selectorScreen.controller

internal class SelectorActivityOpenHistoryTab(private val activity: SelectorActivity) : () -> Unit {
    override fun invoke()
    {
        // Flags the categories tab with HISTORY so that the history view is opened on its next update.
        activity.updateCat = UpdateCat.HISTORY
    }
}
