/*
 * Callback that ignores the value it gets. It posts a TouchHandlerTask, built from the stored
 * view, the screen, the activity and the value 1, onto the activity's UI thread, so the task runs
 * there and not on the calling thread.
 */
package app.packs;

import android.app.Activity;
import android.view.View;

import app.game.callbacks.TouchHandlerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListReadyCallback implements Function1 {
   public final Activity activity;
   public final View view;
   public final SelectorFragment2 screen;

   public ListReadyCallback(Activity activity, View view, SelectorFragment2 screen) {
      this.activity = activity;
      this.view = view;
      this.screen = screen;
   }

   public final Object invoke(Object value) {
      activity.runOnUiThread(new TouchHandlerTask(view, screen, activity, 1));
      return Unit.INSTANCE;
   }
}
