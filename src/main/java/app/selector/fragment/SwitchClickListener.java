/*
 * Handles a click on a button group in one of two ways chosen by mode. Mode 0 treats the fragment
 * as a PremiumDialogFragment and runs its purchaseAction. Any other mode treats it as a
 * BaseFragment and hands a WipeHistoryCoroutine to D3.c_2.l with its HistoryModel's
 * viewModelScope. Both branches first make a child view with the same id visible.
 */
package app.selector.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;

import app.selector.BaseFragment;
import app.selector.PackStateAction;
import app.selector.actions.ScreenTaskAction;
import app.selector.model.HistoryModel;
import app.selector.model.WipeHistoryCoroutine;

public final class SwitchClickListener implements View.OnClickListener {
   public final int mode;
   public final ViewGroup group;
   public final Fragment fragment;

   public SwitchClickListener(ViewGroup group, Fragment fragment, int mode) {
      this.mode = mode;
      this.group = group;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      // mode 0 belongs to the premium dialog, any other mode to BaseFragment
      switch (mode) {
         case 0:
            {
               // A fragment of the wrong type for the chosen mode fails with ClassCastException
               // here or in the default branch.
               PremiumDialogFragment host = (PremiumDialogFragment) fragment;
               View group = this.group;
               View progress = group.findViewById(2131362266);
               if (progress != null) {
                  progress.setVisibility(0);
               }
               D3.d_2.h(group, false);
               ScreenTaskAction action = host.purchaseAction;
               if (action != null) {
                  action.run();
               }
               return;
            }
         default:
            {
               BaseFragment host = (BaseFragment) fragment;
               View group = (FrameLayout) this.group;
               View progress = group.findViewById(2131362266);
               if (progress != null) {
                  progress.setVisibility(0);
               }
               // Disabling the group stops further taps from reaching this listener, and the half
               // alpha marks it as inactive.
               group.setAlpha(0.5F);
               group.setEnabled(false);
               HistoryModel model = host.model;
               PackStateAction stateAction = new PackStateAction(0, host);
               // The PackStateAction built above goes into the WipeHistoryCoroutine, with V4.P_2.b
               // passed alongside it.
               D3.c_2.l(ViewModelKt.getViewModelScope(model), V4.P_2.b, null, new WipeHistoryCoroutine(stateAction, null), 2);
               return;
            }
      }
   }
}
