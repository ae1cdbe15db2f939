/*
 * Sets the width of an inner view of the popup dialog to a fraction of its container's measured
 * width. ProgressHandler posts it on the UI thread with each Float it gets.
 */
package app.packs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import app.selector.fragment.PopupDialogFragment;

public final class DialogWidthRunnable implements Runnable {
   public final PopupDialogFragment detail;
   public final float scale;

   public DialogWidthRunnable(PopupDialogFragment detail, float scale) {
     this.detail = detail;
     this.scale = scale;
   }

   public final void run() {
     PopupDialogFragment detail = this.detail;

      // Nothing changes unless keepOpen is set, the dialog exists and both views are found.
      if (detail.keepOpen) {
        Dialog dialog = detail.dialog;
        View container;
        if (dialog != null) {
            container = dialog.findViewById(2131362302);
        } else {
            container = null;
        }
        if (container != null) {
            View card = container.findViewById(2131362064);
            if (card != null) {
                // The inner view takes the given fraction of the container's width.
                ViewGroup.LayoutParams cardParams = card.getLayoutParams();
                // The cast truncates: a container measured at 801 px with scale 0.5 gives 400.
                // Before the container is measured its width is 0, so the card gets 0.
                cardParams.width = (int)((float)container.getMeasuredWidth() * scale);
                container.requestLayout();
            }
        }
      }
   }
}
