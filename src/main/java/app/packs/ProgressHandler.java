/*
 * Receives download progress as a Float and posts a DialogWidthRunnable with it onto the i.d_2
 * host's UI thread, so the dialog's inner view is resized there; for example, 0.5 sets it to half
 * its container's width.
 */
package app.packs;

import app.selector.fragment.PopupDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressHandler implements Function1 {
   public final i.d_2 activity;
   public final PopupDialogFragment detail;

   public ProgressHandler(i.d_2 activity, PopupDialogFragment detail) {
      this.activity = activity;
      this.detail = detail;
   }

   public final Object invoke(Object value) {
      float fraction = ((Float)value).floatValue();
      i.d_2 host = activity;
      PopupDialogFragment dialog = detail;
      host.runOnUiThread(new DialogWidthRunnable(dialog, fraction));
      return Unit.INSTANCE;
   }
}
