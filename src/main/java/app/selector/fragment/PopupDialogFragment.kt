/*
 * A dialog fragment whose view is always built by buildContentView in interactive mode, inside a
 * window that T strips of its title and gives a transparent background. The non-interactive
 * variant loads a different layout and makes the dialog non-cancelable.
 */
package app.selector.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.blitz.FooterClickListener
import app.blitz.PickerClickListener
import app.callbacks.DeferredAction
import app.packs.DownloadStarter
import com.minotec.net.puzzleplus.R

/**
 * A dialog fragment shown in an untitled window with a transparent background
 */
class PopupDialogFragment : j0.a_2() {
    var userInfo: DeferredAction? = null
    var feedbackPayload: DownloadStarter? = null
    var keepOpen: Boolean = false

    /**
     * Always uses the interactive variant.
     */
    override fun A(inflater: LayoutInflater, container: ViewGroup?): View {
        return buildContentView(inflater, container, true)
    }

    override fun T(savedInstanceState: Bundle?): Dialog {
        // The title must be removed before content is added, so this is done as soon as the dialog
        // is created.
        val dialog = super.T(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /** Builds the interactive content, or a non-cancelable variant when [interactive] is false */
    fun buildContentView(inflater: LayoutInflater, container: ViewGroup?, interactive: Boolean): View {
        var v: View
        if (interactive) {
            v = inflater.inflate(R.layout.component_banner_inquire, container, false)
            val m = v.findViewById<View>(R.id.send_message)
            // The click listener gets the inflater and container so it can build further content
            // for this dialog.
            m.setOnClickListener(InflateOnClickListener(this, inflater, container))
            val b = v.findViewById<View>(R.id.backdrop)
            b.setOnClickListener(FooterClickListener(2, this))
        } else {
            v = inflater.inflate(R.layout.component_banner_loading, container, false)
            val frame = v.findViewById<View>(R.id.foo)
            // The frame starts with zero width.
            frame.layoutParams.width = 0
            val b = v.findViewById<View>(R.id.backdrop)
            b.setOnClickListener(PickerClickListener(2, this))
            // These calls are skipped while x0 is null, so the dialog stays cancelable in that
            // case.
            this.x0?.setCancelable(false)
            this.x0?.setCanceledOnTouchOutside(false)
        }
        return v
    }
}
