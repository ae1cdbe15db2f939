/*
 * Writes the price line into the premium dialog and puts a price-filled text on the button group's
 * label. It then makes the group's click a SwitchClickListener in mode 0, which shows a child view
 * and runs the host's purchaseAction. Returns x4.i_2.a, and a missing dialog or view skips just
 * that step.
 */
package app.selector.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PriceAndButtonTask implements K4.a_2 {
   public final Context context;
   public final String price;
   public final PremiumDialogFragment host;

   public PriceAndButtonTask(Context context, String price, PremiumDialogFragment host) {
      this.context = context;
      this.price = price;
      this.host = host;
   }

   @Override
   public final Object a() {
      Context context = this.context;
      String price = this.price;
      PremiumDialogFragment host = this.host;
      String string = context.getString(2131820975);
      String priceText = T4.h_2.f(string, "_price_", price);
      Dialog dialog = host.x0;
      ViewGroup group = null;
      TextView view;
      if (dialog != null) {
         view = (TextView) dialog.findViewById(2131362259);
      } else {
         view = null;
      }
      if (view != null) {
         view.setText(priceText);
      }
      Dialog dialog1 = host.x0;
      if (dialog1 != null) {
         // The button is taken as a ViewGroup here because the SwitchClickListener constructor
         // takes a ViewGroup to search for its child view.
         group = (ViewGroup) dialog1.findViewById(2131361933);
      }
      if (group != null) {
         TextView buttonText = (TextView) group.findViewById(2131361934);
         if (buttonText != null) {
            String string1 = context.getString(2131820970);
            buttonText.setText(T4.h_2.f(string1, "_price_", price));
         }
      }
      if (group != null) {
         group.setOnClickListener(new SwitchClickListener(group, host, 0));
      }
      return x4.i_2.a;
   }
}
