/*
 * Runs on the UI thread after a download ends. It calls R() on the popup dialog, refreshes the
 * screen with updateUi, calls onClose if it is set, and then shows a long Toast.
 */
package app.packs;

import android.widget.Toast;

import app.selector.fragment.PopupDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ShowResultRunnable implements Runnable {
   public final PopupDialogFragment detail;
   public final SelectorFragment2 screen;
   public final i.d_2 activity;
   public final boolean success;

   public ShowResultRunnable(PopupDialogFragment detail, SelectorFragment2 screen, i.d_2 activity, boolean success) {
      this.detail = detail;
      this.screen = screen;
      this.activity = activity;
      this.success = success;
   }

   public final void run() {
      j0.a_2 dialogFragment = detail;
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      i.d_2 host = activity;
      // R() and updateUi come before onClose, and the Toast is shown last, whether or not onClose
      // is set.
      dialogFragment.R();
      fragment.updateUi();
      Function0<Unit> closeCallback = fragment.onClose;
      if (closeCallback != null) {
         closeCallback.invoke();
      }

      // The success flag picks one of two string resources; duration 1 is Toast.LENGTH_LONG.
      String text = host.getResources().getString(success ? 2131820931 : 2131820932);
      Toast.makeText(host, text, 1).show();
   }
}
