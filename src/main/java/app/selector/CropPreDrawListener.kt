/*
 * Runs the editor screen's one-time setup from a pre-draw callback. It waits until the fragment
 * reports ready, settles the editor state and shows the matching views. It then unregisters itself
 * before creating the view model and attaching the button listeners. Because it removes itself
 * only after readiness, earlier frames leave it registered, and it retries on each pre-draw.
 */
package app.selector

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import app.blitz.NavClickListener
import app.callbacks.ActionClickListener
import app.callbacks.ClickHandler
import app.callbacks.ResetClickListener
import app.callbacks.RotateClickListener
import app.callbacks.ToggleClickListener
import app.callbacks.ViewClickListener
import app.selector.model.SelectorViewModel

/**
 * Sets up the editor screen's state and click listeners on its first pre-draw.
 */
class CropPreDrawListener(
  val fragment: EditorFragment,
  val layout: ConstraintLayout,
) : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    // Returning true lets the frame draw while the listener stays registered to try again on the
    // next pre-draw.
    if (!fragment.isReady()) return true

    // A pending reset switches the editor back to its previous state
    if (fragment.resetPending) {
      fragment.editorState = EditorFragment.EditorState.PREVIOUS
      fragment.resetPending = false
    }

    val b = fragment.viewBinding
    b.loadingCover.setVisibility(View.INVISIBLE)
    // Only CURRENT shows the current view directly; PREVIOUS, including a reset applied just
    // above, goes through resetLayout.
    if (fragment.editorState == EditorFragment.EditorState.CURRENT) {
      b.currentStateView.setVisibility(View.VISIBLE)
      b.previousStateView.setVisibility(View.INVISIBLE)
    } else {
      fragment.resetLayout()
    }

    // The listener is removed here so that the view-model and listener setup below runs once, not
    // on every frame.
    layout.getViewTreeObserver().removeOnPreDrawListener(this)

    fragment.viewModel = androidx.lifecycle.U_2.a(fragment).a(SelectorViewModel::class.java)

    b.toggleButton.setOnClickListener(ToggleClickListener(2, fragment))
    b.handlerButton.setOnClickListener(ClickHandler(3, fragment))
    b.actionButton.setOnClickListener(ActionClickListener(2, fragment))
    b.resetButton.setOnClickListener(ResetClickListener(4, fragment))
    b.rotateButton.setOnClickListener(RotateClickListener(4, fragment))
    b.extraPanel.setVisibility(View.INVISIBLE)
    b.navButton.setOnClickListener(NavClickListener(2, fragment))
    b.viewButton.setOnClickListener(ViewClickListener(1, fragment))
    fragment.W?.requestLayout()

    // The list is emptied before reloadEditor runs.
    b.itemList.setAdapter(null)
    fragment.reloadEditor()
    return true
  }
}
