/*
 * Called with no arguments when the pack download fails. It posts a TouchAction built from the
 * popup dialog, the value 2 and the i.d_2 host onto that host's UI thread.
 */
package app.packs;

import app.actions.TouchAction;
import app.selector.fragment.PopupDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FailureHandler implements Function0 {
   public final i.d_2 activity;
   public final PopupDialogFragment detail;

   public FailureHandler(i.d_2 activity, PopupDialogFragment detail) {
      this.activity = activity;
      this.detail = detail;
   }

   public final Object invoke() {
      activity.runOnUiThread(new TouchAction(detail, 2, activity));
      return Unit.INSTANCE;
   }
}
