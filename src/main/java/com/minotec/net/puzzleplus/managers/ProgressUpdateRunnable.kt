package com.minotec.net.puzzleplus.managers

import android.view.View
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup
import com.minotec.net.puzzleplus.view.LinearProgress

/**
 * Puts a progress fraction (0..1) on the UI thread: on a download popup's bar, whose fill is
 * widened to that share of its track, or on a LinearProgress.
 */
class ProgressUpdateRunnable private constructor(
    private val popup: DownloadPopup?,
    private val progressView: LinearProgress?,
    private val progress: Float
) : Runnable {

    /**
     * Each constructor fills exactly one target, and run updates whichever one is set.
     */
    constructor(popup: DownloadPopup, progress: Float) : this(popup, null, progress)
    constructor(progressView: LinearProgress, progress: Float) : this(null, progressView, progress)

    override fun run() {
        progressView?.progress = progress
        // The popup shows its bar only once it has switched to the downloading layout.
        val fg = popup?.dialog?.findViewById<View>(R.id.fg) ?: return
        // The fill's parent is its track, so the width is a share of the track's measured width. A
        // 400px track at 0.25 gives 100px, and a track not yet measured gives 0.
        val track = fg.parent as View
        fg.layoutParams.width = (track.width * progress).toInt()
        // Changing layoutParams in place needs requestLayout before the new width is applied.
        fg.requestLayout()
    }
}
