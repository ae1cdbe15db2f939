package app.selector.fragment;

import app.packs.DownloadStarter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps the host dialog's content for the inflated content view on click, then marks it to be kept
 * open and starts any pending download.
 */
public final class InflateOnClickListener implements View.OnClickListener {
   public final PopupDialogFragment host;
   public final LayoutInflater inflater;
   public final ViewGroup container;

   public InflateOnClickListener(PopupDialogFragment host, LayoutInflater inflater, ViewGroup container) {
      this.host = host;
      this.inflater = inflater;
      this.container = container;
   }

   @Override
   public final void onClick(View v) {
      PopupDialogFragment host = this.host;
      LayoutInflater inflater = this.inflater;
      Dialog dialog = host.x0;
      if (dialog != null) {
         // Skipped when the host has no dialog, but the flag and download below still run.
         dialog.setContentView(host.buildContentView(inflater, this.container, false));
      }
      host.setKeepOpen(true);
      DownloadStarter starter = host.getFeedbackPayload();
      if (starter != null) {
         // Passes TRUE to the starter; with no starter set, nothing is downloaded.
         starter.start(Boolean.TRUE);
      }
   }
}
