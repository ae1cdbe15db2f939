/*
 * Handles the integer status passed back to it after ScreenTaskAction pairs it with a dialog and
 * activity and hands it to SubscribeCoroutine. The dialog is closed first on every call; any
 * status other than 0 or 1 then shows a long toast. Status 0 drops the rewarded ad held in
 * RewardedAdManager and updates whichever selector tab is current, each tab guarded by
 * PremiumManager's static premium data. Status 1 does nothing beyond closing the dialog.
 */
package app.selector.actions;

import app.checks.Strings;
import app.core.Unit;
import app.functions.Callback;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.packs.DialogHelper;
import app.home.rows.PackAdapter;
import app.selector.FilterFragment;
import app.selector.GameFragment;
import app.selector.GameFragment2;
import app.selector.SelectorFragment;
import app.selector.fragment.DialogFragment;
import app.ui.ViewBindingHolder;

import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.RewardedAdManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import java.util.ArrayList;

public final class PremiumResultHandler implements Callback {
    /**
     * The dialog that started the flow; it is closed on every invoke, whatever the status.
     */
    public final DialogFragment dialog;
    public final SelectorActivity activity;

    public PremiumResultHandler(DialogFragment dialog, SelectorActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        // The payload must be an Integer: null fails on unboxing with NullPointerException and any
        // other type throws ClassCastException.
        int status = (Integer)p;
        boolean flag = SelectorActivity.flag;
        DialogFragment dialog = this.dialog;
        SelectorActivity activity = this.activity;
        Strings.checkParameterIsNotNull(activity, "this$0");
        // Closing comes before the status check so the dialog is dismissed on the error path as
        // well as on the success paths.
        dialog.close();
        Unit result;
        // Example: status 2 or -1 lands here and only shows the toast; the unlock branch below is
        // reached for 0 alone.
        if (status != 0 && status != 1) {
            // The last argument 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, activity.getResources().getString(2131821047), 1).show();
            result = Unit.INSTANCE;
        } else {
            // Only status 0 changes state; the current tab's ordinal then picks what to update,
            // and ordinals 2, 3 or above 5 match no case, so only the ad is dropped.
            if (status == 0) {
                RewardedAdManager.rewardedAd = null;
                ViewBindingHolder viewBinding = activity.viewBinding;
                if (viewBinding == null) {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }
                // Unlock the packs shown in the currently selected tab
                switch (viewBinding.tabsView.getCurrentTab().ordinal()) {
                    case 0: {
                        ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        SelectorFragment categoriesTab = binding.tabsView.getCategoriesTab();
                        PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                        // This tab checks getActive() rather than isPremium() as the other tabs
                        // do; with no premium data loaded nothing is refreshed.
                        if (premiumData != null && premiumData.getActive()) {
                            DialogHelper categoriesWidget = categoriesTab.dialogHelper;
                            if (categoriesWidget != null) {
                                categoriesWidget.refresh();
                            }
                        }
                        break;
                    }
                    case 1: {
                        ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        Fragment secondTab = binding.tabsView.getSecondTab();
                        // The second tab slot can hold different fragment types; if it is not a
                        // GameFragment, ordinal 1 leaves everything unchanged.
                        if (secondTab instanceof GameFragment) {
                            GameFragment expansionsTab = (GameFragment)secondTab;
                            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                            if (premiumData != null && premiumData.isPremium()) {
                                androidx.recyclerview.widget.s_2 rvAdapter2 = expansionsTab.adapter;
                                if (rvAdapter2 != null) {
                                    // The count comes from rvAdapter2.a() and each item is read by
                                    // index from rvAdapter2.c.f and cast to PackAdapter.PackItem;
                                    // an element of another type would throw ClassCastException.
                                    int adapter2Len = rvAdapter2.a();
                                    for (int i = 0; i < adapter2Len; i++) {
                                        GetPacksResponse.PackData packData = ((PackAdapter.PackItem)rvAdapter2.c.f.get(i)).packData;
                                        if (packData != null) {
                                            // Items without pack data are skipped; the rest take
                                            // the STATUS_PLAYABLE_LOCALLY value from PackData's
                                            // companion.
                                            packData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE_LOCALLY());
                                        }
                                    }

                                    PackAdapter packAdapter = expansionsTab.adapter;
                                    if (packAdapter != null) {
                                        // lockedMode is cleared after all statuses change and
                                        // before c() is called on the adapter at the end, so that
                                        // call sees both updates.
                                        packAdapter.lockedMode = false;
                                    }

                                    DialogHelper expansionsWidget = expansionsTab.dialogHelper;
                                    if (expansionsWidget != null) {
                                        expansionsWidget.refresh();
                                    }

                                    RecyclerView.e_2 recyclerAdapter2 = expansionsTab.adapter;
                                    if (recyclerAdapter2 != null) {
                                        // c() runs last, after the pack statuses, lockedMode and
                                        // the dialog helper refresh.
                                        recyclerAdapter2.c();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        Fragment secondTab = binding.tabsView.getSecondTab();
                        if (secondTab instanceof FilterFragment) {
                            FilterFragment sourcesTab = (FilterFragment)secondTab;
                            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                            if (premiumData != null && premiumData.isPremium()) {
                                // FilterFragment has no pack list to rewrite here; only its dialog
                                // helper is refreshed, and only when premium.
                                DialogHelper sourcesWidget = sourcesTab.dialogHelper;
                                if (sourcesWidget != null) {
                                    sourcesWidget.refresh();
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        Fragment secondTab = binding.tabsView.getSecondTab();
                        if (secondTab instanceof GameFragment2) {
                            GameFragment2 expansionsTab2 = (GameFragment2)secondTab;
                            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                            if (premiumData != null && premiumData.isPremium()) {
                                // GameFragment2 keeps its packs in its own items list, so this
                                // loop walks that list rather than the adapter; a non-PackItem
                                // element would throw ClassCastException.
                                for (PackAdapter.PackItem pack2 : (ArrayList<PackAdapter.PackItem>)expansionsTab2.items) {
                                    GetPacksResponse.PackData packData = pack2.packData;
                                    if (packData != null) {
                                        packData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE_LOCALLY());
                                    }
                                }

                                // Same order as ordinal 1: statuses first, then lockedMode off,
                                // then the dialog helper refresh, then c() on the adapter.
                                PackAdapter packAdapter = expansionsTab2.adapter;
                                if (packAdapter != null) {
                                    packAdapter.lockedMode = false;
                                }

                                DialogHelper expansionsWidget2 = expansionsTab2.dialogHelper;
                                if (expansionsWidget2 != null) {
                                    expansionsWidget2.refresh();
                                }

                                RecyclerView.e_2 recyclerAdapter3 = expansionsTab2.adapter;
                                if (recyclerAdapter3 != null) {
                                    recyclerAdapter3.c();
                                }
                            }
                        }
                        break;
                    }
                }
            }
            result = Unit.INSTANCE;
        }
        // Unit.INSTANCE is returned on every path that does not throw, error toast included.
        return result;
    }
}
