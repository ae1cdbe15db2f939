/*
 * Handles the Boolean flag and message from the request that ActionButtonHandler starts. On
 * success the pack becomes STATUS_PLAYABLE_LOCALLY, and the SELECTOR preview mode is set on both
 * the screen's footer and the shared PackState before updateUi runs. On failure the message is
 * shown in a short Toast.
 */
package app.packs;

import android.widget.Button;
import android.widget.Toast;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PlayableResultHandler implements Function2 {
   public final Button button;
   public final GetPacksResponse.PackData pack;
   public final SelectorFragment2 screen;
   public final SelectorFragment2.PackState state;

   public PlayableResultHandler(Button button, GetPacksResponse.PackData pack, SelectorFragment2 screen, SelectorFragment2.PackState state) {
      this.button = button;
      this.pack = pack;
      this.screen = screen;
      this.state = state;
   }

   public final Object invoke(Object result, Object error) {
      boolean success = ((Boolean)result).booleanValue();
      String message = (String)error;
      GetPacksResponse.PackData packData = pack;
      Intrinsics.checkNotNullParameter(packData, "$pd");
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      SelectorFragment2.PackState packState = state;
      Intrinsics.checkNotNullParameter(packState, "$state");
      // The button goes to D3.d_2.h with true before either branch, so both outcomes get the call.
      D3.d_2.h(button, true);
      if (success) {
         packData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE_LOCALLY());
         PackPreviewFooter.PreviewMode previewMode = PackPreviewFooter.PreviewMode.SELECTOR;
         fragment.footer.setMode(previewMode);
         // Footer and state are given the same mode, so both hold SELECTOR by the time updateUi is
         // called.
         packState.mode = previewMode;
         fragment.updateUi();
      } else {
         Toast.makeText(fragment.getContext(), message, 0).show();
      }

      return Unit.INSTANCE;
   }
}
