/*
 * Click handler for a pack's play action. When the shared PackState holds a pack, a logged-out
 * session only triggers onLoginRequired. A logged-in session passes the first button to D3.d_2.h
 * with false, then gives a PlayResultHandler and the pack id to an AddToFavsCoroutine, which goes
 * with the model scope to D3.c_2.l. The handler keeps both buttons so the result can swap them.
 */
package app.packs;

import android.view.View;
import android.widget.Button;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import app.selector.model.AddToFavsCoroutine;
import app.selector.model.ModelScopeHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PlayClickListener implements View.OnClickListener {
   public final SelectorFragment2.PackState state;
   public final SelectorFragment2 screen;
   public final Button button;
   public final Button playButton;

   public PlayClickListener(Button button, Button playButton, SelectorFragment2.PackState state, SelectorFragment2 screen) {
      this.state = state;
      this.screen = screen;
      this.button = button;
      this.playButton = playButton;
   }

   public final void onClick(View view) {
      SelectorFragment2.PackState packState = state;
      Intrinsics.checkNotNullParameter(packState, "$state");
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      GetPacksResponse.PackData packData = packState.pack;
      // The pack check comes first here, unlike in BuyClickListener: with no pack, even a
      // logged-out click does not reach onLoginRequired.
      if (packData != null) {
         SessionManager.LoginType loginType = SessionManager.loginType;
         SessionManager.LoginType none = SessionManager.LoginType.NONE;
         Function0<Unit> loginCallback;
         if (loginType == none) {
            loginCallback = fragment.onLoginRequired;
            if (loginCallback != null) {
               loginCallback.invoke();
            }
         } else {
            Button actionButton = button;
            Intrinsics.checkNotNull(actionButton);
            D3.d_2.h(actionButton, false);
            String packId = packData.getId();
            // button is the one passed to D3.d_2.h and hidden on success; playButton is shown in
            // its place.
            PlayResultHandler resultHandler = new PlayResultHandler(actionButton, packData, playButton, fragment);
            ModelScopeHolder model = fragment.model;
            model.getClass();
            Intrinsics.checkNotNullParameter(packId, "packId");
            AddToFavsCoroutine coroutine = new AddToFavsCoroutine(resultHandler, packId, null);
            D3.c_2.l(model.scope, null, null, coroutine, 3);
         }

      }
   }
}
