/*
 * Handles the result of the request from PlayClickListener: a Boolean flag, a list of icons that
 * may be null, and a message. Success marks the pack STATUS_PLAYABLE, swaps the visible button and
 * hands the icons to the screen's listReadyCallback. Failure shows the message in a short Toast.
 * On either outcome D3.d_2.h gets the button with true.
 */
package app.packs;

import android.widget.Button;
import android.widget.Toast;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class PlayResultHandler implements Function3 {
   public final Button button;
   public final GetPacksResponse.PackData pack;
   public final Button hiddenButton;
   public final SelectorFragment2 screen;

   public PlayResultHandler(Button button, GetPacksResponse.PackData pack, Button hiddenButton, SelectorFragment2 screen) {
      this.button = button;
      this.pack = pack;
      this.hiddenButton = hiddenButton;
      this.screen = screen;
   }

   public final Object invoke(Object result, Object list, Object error) {
      boolean success = ((Boolean)result).booleanValue();
      List icons = (List)list;
      String message = (String)error;
      GetPacksResponse.PackData packData = pack;
      Intrinsics.checkNotNullParameter(packData, "$pd");
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Button actionButton = button;
      Intrinsics.checkNotNull(actionButton);
      D3.d_2.h(actionButton, true);
      if (success) {
         packData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE());
         // GONE removes the first button from the layout, and the hidden one becomes VISIBLE.
         actionButton.setVisibility(8);
         Button shownButton = hiddenButton;
         shownButton.setVisibility(0);
         Function1 callback = fragment.listReadyCallback;
         if (callback != null) {
            // Unlike in BuyResultHandler, icons is not checked on entry; a null list reaches the
            // callback as EmptyList, so the callback never receives null.
            if (icons == null) {
               icons = EmptyList.INSTANCE;
            }

            callback.invoke(icons);
         }
      } else {
         Toast.makeText(fragment.getContext(), message, 0).show();
      }

      return Unit.INSTANCE;
   }
}
