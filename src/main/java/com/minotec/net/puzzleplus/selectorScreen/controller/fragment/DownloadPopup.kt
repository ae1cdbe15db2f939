/*
 * Shows a borderless dialog in one of two layouts, a download confirmation or a download progress
 * view. onCreateView always starts with the confirmation layout. setupView is public, and the
 * confirm button's listener gets this fragment, inflater and container. The owner sets the
 * nullable callbacks.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewButtonListener

class DownloadPopup : DialogFragment() {
    var downloading: Boolean = false
    var onDownload: ((Boolean) -> Unit)? = null
    var onDownloadCancel: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val retDialog = super.onCreateDialog(savedInstanceState)
        // Title removal has to be requested before the dialog gets its content, which onCreateView
        // supplies later.
        retDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout visible.
        retDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return retDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = setupView(inflater, container, true)


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // true: download confirmation layout; false: progress layout that the user cannot dismiss
    fun setupView(inflater: LayoutInflater, container: ViewGroup?, newState: Boolean): View {
        return if (newState) {
            val view = inflater.inflate(R.layout.download_confirm, container, false)

            // Premium with the storage permission switches to the progress layout and downloads;
            // otherwise the callback asks for what is missing.
            view.findViewById<View>(R.id.download_btn).setOnClickListener(PackPreviewButtonListener(this, inflater, container))

            view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
                // Dismisses first, then notifies; a null callback just skips the notification.
                dismiss()
                onDownloadCancel?.invoke()
            }
            view
        } else {
            val view = inflater.inflate(R.layout.download_in_progress, container, false)
            // The fg bar starts at zero width, so the progress looks empty until something widens
            // it.
            view.findViewById<View>(R.id.fg).layoutParams.width = 0
            // Unlike the confirm layout's cancel, this only notifies and leaves closing the dialog
            // to the callback's owner.
            view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
                onDownloadCancel?.invoke()
            }
            // Blocks back-press and outside-touch dismissal; if no dialog exists yet, these calls
            // do nothing.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            view
        }
    }
}
