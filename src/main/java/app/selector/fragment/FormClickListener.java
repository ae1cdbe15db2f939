/*
 * On click, asks the host popup to build its FORM page with the stored inflater and, when the
 * host's dialog x0 exists, makes that page the dialog's content; with no dialog the built page is
 * discarded.
 */
package app.selector.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

public final class FormClickListener implements View.OnClickListener {
   public final FeedbackPopup host;
   public final LayoutInflater inflater;

   public FormClickListener(FeedbackPopup host, LayoutInflater inflater) {
      this.host = host;
      this.inflater = inflater;
   }

   @Override
   public final void onClick(View v) {
      FeedbackPopup host = this.host;
      LayoutInflater inflater = this.inflater;
      View page = host.createPage(FeedbackPopup.Page.FORM, inflater);
      Dialog dialog = host.x0;
      if (dialog != null) {
         dialog.setContentView(page);
      }
   }
}
