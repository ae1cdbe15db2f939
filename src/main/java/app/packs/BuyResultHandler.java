/*
 * Receives the result of the request that BuyClickListener starts, as a Boolean flag, a list of
 * icons and a message. On success it marks the pack STATUS_BUYABLE, hides the first button, shows
 * the second and passes the icons to the screen's iconsReadyCallback. On failure it shows the
 * message in a short Toast.
 */
package app.packs;

import android.widget.Button;
import android.widget.Toast;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class BuyResultHandler implements Function3 {
   public final Button button;
   public final GetPacksResponse.PackData pack;
   public final Button hiddenButton;
   public final SelectorFragment2 screen;

   public BuyResultHandler(Button button, GetPacksResponse.PackData pack, Button hiddenButton, SelectorFragment2 screen) {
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
      // icons must be non-null even when the request failed, or this throws before the button is
      // touched.
      Intrinsics.checkNotNullParameter(icons, "icons");
      Button actionButton = button;
      Intrinsics.checkNotNull(actionButton);
      // Runs on both outcomes with true, the counterpart of the false call made before the
      // request.
      D3.d_2.h(actionButton, true);
      if (success) {
         packData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_BUYABLE());
         // 8 and 0 are View.GONE and View.VISIBLE: the first button leaves the layout and the
         // hidden one takes its place.
         actionButton.setVisibility(8);
         Button shownButton = hiddenButton;
         shownButton.setVisibility(0);
         Function1 callback = fragment.iconsReadyCallback;
         if (callback != null) {
            callback.invoke(icons);
         }
      } else {
         Toast.makeText(fragment.getContext(), message, 0).show();
      }

      return Unit.INSTANCE;
   }
}
