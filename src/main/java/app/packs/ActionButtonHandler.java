/*
 * Runs, when invoked with no arguments, the request for the current pack on a selector screen. It
 * takes the pack from the shared SelectorFragment2.PackState and finds the action button in the
 * screen's footer. It then gives a PlayableResultHandler and the pack id to an
 * UnlockForBonusContinuation, which goes with the model's scope to D3.c_2.l. The handler holds the
 * same button, pack, screen and state, so the result can update them later.
 */
package app.packs;

import android.widget.Button;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import app.selector.model.ModelScopeHolder;
import app.selector.model.UnlockForBonusContinuation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionButtonHandler implements Function0 {
   public final SelectorFragment2.PackState state;
   public final SelectorFragment2 screen;

   public ActionButtonHandler(SelectorFragment2.PackState state, SelectorFragment2 screen) {
      this.state = state;
      this.screen = screen;
   }

   public final Object invoke() {
      SelectorFragment2.PackState packState = state;
      Intrinsics.checkNotNullParameter(packState, "$state");
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      GetPacksResponse.PackData packData = packState.pack;
      // With no pack in the state, nothing is built or sent, and invoke still returns Unit.
      if (packData != null) {
         // checkNotNull below throws if the footer has no view with this id, before any request is
         // made.
         Button actionButton = (Button)fragment.footer.findViewById(2131361910);
         Intrinsics.checkNotNull(actionButton);
         D3.d_2.h(actionButton, false);
         String packId = packData.getId();
         PlayableResultHandler resultHandler = new PlayableResultHandler(actionButton, packData, fragment, packState);
         ModelScopeHolder model = fragment.model;
         // getClass() throws NullPointerException if the fragment has no model, so the request is
         // never built without one.
         model.getClass();
         Intrinsics.checkNotNullParameter(packId, "packId");
         UnlockForBonusContinuation continuation = new UnlockForBonusContinuation(resultHandler, packId, null);
         D3.c_2.l(model.scope, null, null, continuation, 3);
      }

      return Unit.INSTANCE;
   }
}
