/*
 * Shows a layout as a titleless dialog with a transparent window sized to the given width and
 * height. Callers set clipOutline, dimBg and the two callbacks before showing it; onStart and
 * onDismiss then run the callbacks after the window is configured or closed.
 */
package com.minotec.net.puzzleplus.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

open class PopupFragment(
    @LayoutRes private val layoutId: Int,
    private val width: Int,
    private val height: Int): DialogFragment() {

  var clipOutline = false
  var onDismiss: (() -> Unit)? = null
  var onStart: (() -> Unit)? = null
  var dimBg = true

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val res = super.onCreateDialog(savedInstanceState)
    res.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A transparent window background leaves only the inflated layout's own background visible.
    res.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return res
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(layoutId, container, false)
    // Read only here, so changing clipOutline after the view is created has no effect.
    view.clipToOutline = clipOutline
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    onDismiss?.invoke()
  }

  override fun onStart() {
    super.onStart()

    val dialog = dialog!!

    val width = width
    val height = height
    dialog.window?.setLayout(width, height)

    val window = dialog.window ?: return
    val params = window.attributes
    // The dim flag is always set; with dimBg false the amount is zero, so nothing darkens.
    params.dimAmount = if (dimBg) 0.5f else 0.0f
    params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    window.attributes = params

    onStart?.invoke()
  }

}
