/*
 * Moves a daily-pack pager forward by one on click. It passes the next index to the pager's
 * RecyclerView through h0 and writes that pack's name into an optional label, skipping each step
 * when its view is null.
 */
package app.selector.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse;

import java.util.List;

public final class NextPackClickListener implements View.OnClickListener {
   public final DailyPackPager pager;
   public final TextView label;

   public NextPackClickListener(DailyPackPager pager, TextView label) {
      this.pager = pager;
      this.label = label;
   }

   @Override
   public final void onClick(View v) {
      DailyPackPager pager = this.pager;
      int position = pager.getCurrentPage();
      List<DailyPackResponse.DailyPack> packs = pager.getPacks();
      // Moves to the next pack unless the last one is already shown
      if (position < packs.size() - 1) {
         RecyclerView recyclerView = pager.getRecycler();
         if (recyclerView != null) {
            recyclerView.h0(position + 1);
         }
         TextView label = this.label;
         if (label != null) {
            // The incremented index matches the one given to h0: with three packs on page 1 the
            // check 1 < 2 holds and packs.get(2) names the label, while on the last page, or with
            // an empty list where size - 1 is -1, nothing changes.
            position++;
            label.setText(packs.get(position).getName());
         }
      }
   }
}
