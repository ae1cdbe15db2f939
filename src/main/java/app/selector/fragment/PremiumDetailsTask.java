/*
 * Fills the premium dialog with an expiry-date line, a price line and a button label, then
 * attaches a ToggleClickListener(1, host) to the button and returns x4.i_2.a. Each text is built
 * by handing a string resource, a token and a value to T4.h_2.f. Every view is looked up on
 * host.x0 with a null check, so a missing dialog or view only skips that step.
 */
package app.selector.fragment;

import app.callbacks.ToggleClickListener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.minotec.net.puzzleplus.managers.PremiumManager;

public final class PremiumDetailsTask implements K4.a_2 {
   public final PremiumDialogFragment host;
   public final Context context;
   public final String price;

   public PremiumDetailsTask(Context context, String price, PremiumDialogFragment host) {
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
      View button = null;
      TextView dateView;
      if (dialog != null) {
         dateView = (TextView) dialog.findViewById(2131362382);
      } else {
         dateView = null;
      }
      PremiumManager.PremiumData data = PremiumManager.premiumData;
      // With no premium data the expiry falls back to 0L, which is still formatted and written
      // rather than leaving the date line untouched.
      long expiry = data != null ? data.getExpiryTimeMillis() : 0L;
      // The date template comes through host.m(), while the price template and the button text use
      // the captured context.
      String string = host.m().getString(2131820976);
      String dateText = T4.h_2.f(string, "_date_", host.formatDate(expiry));
      if (dateView != null) {
         dateView.setText(dateText);
      }
      String string1 = context.getString(2131820975);
      String priceText = T4.h_2.f(string1, "_price_", price);
      Dialog dialog1 = host.x0;
      TextView priceView;
      if (dialog1 != null) {
         priceView = (TextView) dialog1.findViewById(2131362259);
      } else {
         priceView = null;
      }
      if (priceView != null) {
         priceView.setText(priceText);
      }
      Dialog dialog2 = host.x0;
      if (dialog2 != null) {
         button = dialog2.findViewById(2131361936);
      }
      if (button != null) {
         TextView buttonText = (TextView) button.findViewById(2131361934);
         if (buttonText != null) {
            buttonText.setText(context.getString(2131820983));
         }
      }
      if (button != null) {
         button.setOnClickListener(new ToggleClickListener(1, host));
      }
      return x4.i_2.a;
   }
}
