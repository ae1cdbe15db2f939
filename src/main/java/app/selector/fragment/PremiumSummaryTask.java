/*
 * Sets the premium dialog's price line and an expiry-date line, then wires the dialog button to a
 * ViewClickListener with mode 2. Unlike the details task it leaves the button label alone and
 * reads a different date template. Each lookup reads host.x0 again, and an absent dialog or view
 * skips only its own update before x4.i_2.a is returned.
 */
package app.selector.fragment;

import app.home.rows.ViewClickListener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.minotec.net.puzzleplus.managers.PremiumManager;

public final class PremiumSummaryTask implements K4.a_2 {
   public final Context context;
   public final String price;
   public final PremiumDialogFragment host;

   public PremiumSummaryTask(Context context, String price, PremiumDialogFragment host) {
      this.context = context;
      this.price = price;
      this.host = host;
   }

   @Override
   public final Object a() {
      Context context = this.context;
      String price = this.price;
      PremiumDialogFragment host = this.host;
      PremiumManager.PremiumData data = PremiumManager.premiumData;
      // A null PremiumManager.premiumData yields an expiry of 0L, which is passed to formatDate
      // like any other value.
      long expiry = data != null ? data.getExpiryTimeMillis() : 0L;
      String string = context.getString(2131820975);
      String priceText = T4.h_2.f(string, "_price_", price);
      Dialog dialog = host.x0;
      View button = null;
      TextView priceView;
      if (dialog != null) {
         priceView = (TextView) dialog.findViewById(2131362259);
      } else {
         priceView = null;
      }
      if (priceView != null) {
         priceView.setText(priceText);
      }
      Dialog dialog1 = host.x0;
      TextView dateView;
      if (dialog1 != null) {
         dateView = (TextView) dialog1.findViewById(2131362382);
      } else {
         dateView = null;
      }
      // The date template is only fetched and filled when the date view exists, whereas the price
      // text is built up front.
      if (dateView != null) {
         String string1 = host.m().getString(2131820989);
         dateView.setText(T4.h_2.f(string1, "_date_", host.formatDate(expiry)));
      }
      Dialog dialog2 = host.x0;
      if (dialog2 != null) {
         button = dialog2.findViewById(2131361936);
      }
      if (button != null) {
         button.setOnClickListener(new ViewClickListener(button, 2, host));
      }
      return x4.i_2.a;
   }
}
