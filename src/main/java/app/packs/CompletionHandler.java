/*
 * Takes the Boolean outcome of the pack download and moves the follow-up onto the i.d_2 host's UI
 * thread through runOnUiThread. There, ShowResultRunnable updates the dialog and screen with that
 * outcome.
 */
package app.packs;

import app.selector.fragment.PopupDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CompletionHandler implements Function1 {
   public final i.d_2 activity;
   public final PopupDialogFragment detail;
   public final SelectorFragment2 screen;

   public CompletionHandler(i.d_2 activity, PopupDialogFragment detail, SelectorFragment2 screen) {
      this.activity = activity;
      this.detail = detail;
      this.screen = screen;
   }

   public final Object invoke(Object value) {
      // The value must be a non-null Boolean; anything else throws on the cast or unboxing before
      // anything is posted.
      boolean success = ((Boolean)value).booleanValue();
      i.d_2 host = activity;
      PopupDialogFragment dialog = detail;
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      host.runOnUiThread(new ShowResultRunnable(dialog, fragment, host, success));
      return Unit.INSTANCE;
   }
}
