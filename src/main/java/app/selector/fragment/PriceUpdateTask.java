/*
 * Sets the premium dialog's price line from the price template and attaches a
 * FragmentClickListener with mode 1 to a second button id, returning x4.i_2.a. Both steps read
 * host.x0 afresh and do nothing when the dialog or view is absent.
 */
package app.selector.fragment;

import app.callbacks.FragmentClickListener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class PriceUpdateTask implements K4.a_2 {
   public final PremiumDialogFragment host;
   public final Context context;
   public final String price;

   public PriceUpdateTask(Context context, String price, PremiumDialogFragment host) {
      this.host = host;
      this.context = context;
      this.price = price;
   }

   @Override
   public final Object a() {
      PremiumDialogFragment host = this.host;
      Context context = this.context;
      String price = this.price;
      Dialog dialog = host.x0;
      TextView view;
      if (dialog != null) {
         view = (TextView) dialog.findViewById(2131362259);
      } else {
         view = null;
      }
      if (view != null) {
         // The template is only loaded once the price view is found, so no formatting is done for
         // a dialog without it.
         String string = context.getString(2131820975);
         view.setText(T4.h_2.f(string, "_price_", price));
      }
      Dialog dialog1 = host.x0;
      if (dialog1 != null) {
         View button = dialog1.findViewById(2131362151);
         if (button != null) {
            button.setOnClickListener(new FragmentClickListener(1, host));
         }
      }
      return x4.i_2.a;
   }
}
