/*
 * One callback class with two behaviours, picked by mode at construction; what state must hold
 * depends on that choice. Mode 0 treats state as the SelectorFragment2.PackState and the value as
 * a PackData. Any other mode treats state as an Activity and the value as a ModelLoadResult.
 */
package app.packs;

import android.app.Activity;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import app.results.ResultRunnable;
import app.selector.model.ModelScopeHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PackDataCallback implements Function1 {
   public final int mode;
   public final Object state;
   public final SelectorFragment2 screen;

   public PackDataCallback(Object state, SelectorFragment2 screen, int mode) {
      this.mode = mode;
     this.state = state;
     this.screen = screen;
   }

   @Override
   public final Object invoke(Object value) {
     switch (mode) {
        case 0: {
          GetPacksResponse.PackData packData = (GetPacksResponse.PackData)value;
          SelectorFragment2.PackState state = (SelectorFragment2.PackState)this.state;
          Intrinsics.checkNotNullParameter(state, "$state");
          SelectorFragment2 screen = this.screen;
          Intrinsics.checkNotNullParameter(screen, "this$0");
          // pending is cleared before forwarding, so the screen's packDataCallback sees the state
          // without it; the clearing happens even when that callback is unset.
          state.pending = null;
          Function1 callback = screen.packDataCallback;
          if (callback != null) {
              callback.invoke(packData);
          }

          return Unit.INSTANCE;
        }
        // Example: mode 1 with an Activity as state posts a ResultRunnable carrying the result
        // onto that Activity's UI thread; a PackState passed with this mode fails on the cast.
        default: {
          ModelScopeHolder.ModelLoadResult result = (ModelScopeHolder.ModelLoadResult)value;
          Activity activity = (Activity)this.state;
          SelectorFragment2 screen = this.screen;
          Intrinsics.checkNotNullParameter(screen, "this$0");
          Intrinsics.checkNotNullParameter(result, "it");

          activity.runOnUiThread(new ResultRunnable(result, screen, activity));

          return Unit.INSTANCE;
        }
     }
   }
}
