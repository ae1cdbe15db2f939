/*
 * Click handler that starts a request for a pack after checking the session. With no login it only
 * asks the screen for a login through onLoginRequired. When logged in and the shared PackState has
 * a pack, it passes the first button to D3.d_2.h with false. It then gives a BuyResultHandler and
 * the pack id to a RemoveFromFavsCoroutine, which goes with the model scope to D3.c_2.l; the
 * handler keeps both buttons so the result can swap them.
 */
package app.packs;

import android.view.View;
import android.widget.Button;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import app.selector.model.ModelScopeHolder;
import app.selector.model.RemoveFromFavsCoroutine;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BuyClickListener implements View.OnClickListener {
   public final SelectorFragment2 screen;
   public final SelectorFragment2.PackState state;
   public final Button button;
   public final Button buyButton;

   public BuyClickListener(Button button, Button buyButton, SelectorFragment2.PackState state, SelectorFragment2 screen) {
      this.screen = screen;
      this.state = state;
      this.button = button;
      this.buyButton = buyButton;
   }

   public final void onClick(View view) {
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      SelectorFragment2.PackState packState = state;
      Intrinsics.checkNotNullParameter(packState, "$state");
      SessionManager.LoginType loginType = SessionManager.loginType;
      SessionManager.LoginType none = SessionManager.LoginType.NONE;
      Function0<Unit> loginCallback;
      // The login check comes before the pack check, so a logged-out click reaches onLoginRequired
      // even when state.pack is null; if that callback is unset the click does nothing.
      if (loginType == none) {
         loginCallback = fragment.onLoginRequired;
         if (loginCallback != null) {
            loginCallback.invoke();
         }
      } else {
         GetPacksResponse.PackData packData = packState.pack;
         // Logged in but with no pack, the click is ignored.
         if (packData != null) {
            Button actionButton = button;
            Intrinsics.checkNotNull(actionButton);
            D3.d_2.h(actionButton, false);
            String packId = packData.getId();
            // The field button is the one passed to D3.d_2.h and hidden on success; buyButton is
            // the one the handler makes visible in its place.
            BuyResultHandler resultHandler = new BuyResultHandler(actionButton, packData, buyButton, fragment);
            ModelScopeHolder model = fragment.model;
            model.getClass();
            Intrinsics.checkNotNullParameter(packId, "packId");
            RemoveFromFavsCoroutine coroutine = new RemoveFromFavsCoroutine(resultHandler, packId, null);
            D3.c_2.l(model.scope, null, null, coroutine, 3);
            return;
         }

      }
   }
}
