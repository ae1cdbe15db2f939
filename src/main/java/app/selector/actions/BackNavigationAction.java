/*
 * Runs one of four actions against a SelectorActivity, chosen by the integer variant fixed at
 * construction; run() returns Unit.INSTANCE on every path that finishes. Variant 0 is the largest.
 * On the categories tab it applies the activity's pendingAction and then clears it; on any other
 * tab it clears the recent items in AppSettings and calls the drawer with Gravity.END. Variant 2
 * only stores RECOMMEND_AND_HISTORY as the pending action, so a later variant-0 run on the
 * categories tab dispatches on it, and every other variant calls reload(). A null viewBinding,
 * categories view model or AppSettings instance ends the call through throwUninitializedProperty,
 * while a null row adapter in the banner case is simply skipped.
 */
package app.selector.actions;

import androidx.lifecycle.S_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.RV;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager;

import java.util.ArrayList;

import app.home.rows.HomeRowAdapter;
import app.home.rows.SectionHolder;
import app.selector.RefreshCategoriesContinuation;
import app.selector.SelectorFragment;
import app.selector.model.StartTabModel;
import app.settings.AppSettings;
import app.ui.ViewBindingHolder;

import core.Unit;
import coroutines.CoroutineLauncher;
import dispatchers.DispatcherHolder;
import functions.Action;
import runtime.Strings;

public final class BackNavigationAction implements Action {
    /**
     * Picks the branch in run(); 0, 1 and 2 have their own cases and every other value, negative
     * ones included, falls to the default reload branch.
     */
    public final int variant;
    public final SelectorActivity activity;

    public BackNavigationAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                // The captured activity is checked first, so a null activity fails here before any
                // field of it is read.
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                ViewBindingHolder viewBindingHolder = selectorActivity.viewBinding;
                if (viewBindingHolder != null) {
                    // Only the categories tab consumes pendingAction; on any other tab the pending
                    // value is left in place for a later run.
                    if (viewBindingHolder.pager.getCurrentTab() == TabsPager.Tab.CATEGORIES) {
                        SelectorActivity.PendingAction pendingAction = selectorActivity.pendingAction;
                        if (pendingAction != null) {
                            // The enum ordinal selects the work: ordinals 0 to 4 each have a case,
                            // and any other ordinal throws a new RV before pendingAction is
                            // cleared.
                            switch (pendingAction.ordinal()) {
                                case 0:
                                    ViewBindingHolder viewBindingHolder2 = selectorActivity.viewBinding;
                                    if (viewBindingHolder2 != null) {
                                        // Ordinal 0 only asks the categories tab to refresh its
                                        // downloaded content.
                                        viewBindingHolder2.pager.getCategoriesTab().refreshDownloaded();
                                        break;
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        // throw null keeps this path from falling through if the
                                        // reporting call were to return; execution never continues
                                        // past a missing binding.
                                        throw null;
                                    }
                                case 1:
                                    ViewBindingHolder viewBindingHolder3 = selectorActivity.viewBinding;
                                    if (viewBindingHolder3 != null) {
                                        SelectorFragment categoriesTab = viewBindingHolder3.pager.getCategoriesTab();
                                        StartTabModel startTabModel = categoriesTab.viewModel;
                                        if (startTabModel != null) {
                                            // The refresh runs as a RefreshCategoriesContinuation
                                            // on DispatcherHolder.background, and the first
                                            // argument is derived from the tab's view model; if
                                            // that model is unset, "model" is reported as
                                            // uninitialized and nothing is launched.
                                            CoroutineLauncher.launch(S_2.a(startTabModel), DispatcherHolder.background, null, new RefreshCategoriesContinuation(categoriesTab, null), 2);
                                            break;
                                        } else {
                                            Strings.throwUninitializedProperty("model");
                                            throw null;
                                        }
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        throw null;
                                    }
                                case 2:
                                    ViewBindingHolder viewBindingHolder4 = selectorActivity.viewBinding;
                                    if (viewBindingHolder4 != null) {
                                        // When the tab's adapter is null the whole banner search
                                        // is skipped, but the case still breaks normally and
                                        // pendingAction is cleared below.
                                        HomeRowAdapter homeRowAdapter = viewBindingHolder4.pager.getCategoriesTab().adapter;
                                        if (homeRowAdapter != null) {
                                            ArrayList list = homeRowAdapter.rows;
                                            int size2 = list.size();
                                            // Refresh the first banner cell of the "~first_row" carousel
                                            rowLoop:
                                            for (int i = 0; i < size2; i++) {
                                                // The loop index i is the row's adapter position and
                                                // is reused as the position for the RecyclerView
                                                // view-holder lookup.
                                                HomeRowAdapter.KeyedRow keyedRow = (HomeRowAdapter.KeyedRow) list.get(i);
                                                // Only a carousel row keyed "~first_row" qualifies;
                                                // rows of other types with the same key are passed
                                                // over.
                                                if ((keyedRow instanceof HomeRowAdapter.CarouselRow) && keyedRow.key.equals("~first_row")) {
                                                    RecyclerView recyclerView = homeRowAdapter.recyclerView;
                                                    RecyclerView.A_2 viewHolder;
                                                    if (recyclerView != null) {
                                                        // When the adapter has no RecyclerView, viewHolder
                                                        // stays null, so a banner can still be found and end
                                                        // the loop without anything being notified.
                                                        viewHolder = recyclerView.G(i);
                                                    } else {
                                                        viewHolder = null;
                                                    }
                                                    ArrayList list2 = ((HomeRowAdapter.CarouselRow) keyedRow).items;
                                                    int size3 = list2.size();
                                                    // Scans the carousel's own items for the first
                                                    // BannerRow. For example, with items [tile, banner,
                                                    // banner] the scan stops at i2 = 1, and only
                                                    // position 1 is passed to the inner adapter.
                                                    for (int i2 = 0; i2 < size3; i2++) {
                                                        if (list2.get(i2) instanceof HomeRowAdapter.BannerRow) {
                                                            // The notification needs a SectionHolder whose
                                                            // rowList has an adapter; if any link is missing,
                                                            // the first banner still ends the search.
                                                            if (viewHolder instanceof SectionHolder) {
                                                                RecyclerView recyclerView2 = ((SectionHolder) viewHolder).rowList;
                                                                if (recyclerView2 != null) {
                                                                    RecyclerView.e_2 adapter = recyclerView2.getAdapter();
                                                                    if (adapter != null) {
                                                                        adapter.d(i2);
                                                                    }
                                                                }
                                                            }
                                                            // Leaves both loops after the first banner of the
                                                            // first matching carousel, so later carousels with
                                                            // the same key are not touched.
                                                            break rowLoop;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        throw null;
                                    }
                                case 3:
                                    ViewBindingHolder viewBindingHolder5 = selectorActivity.viewBinding;
                                    if (viewBindingHolder5 != null) {
                                        // Filters are reset before the AppSettings check, so they
                                        // are cleared even when recommendations are disabled.
                                        viewBindingHolder5.pager.getCategoriesTab().resetFilters();
                                        AppSettings appSettings = AppSettings.instance;
                                        if (appSettings == null) {
                                            Strings.throwUninitializedProperty("instance");
                                            throw null;
                                        } else if (appSettings.categoriesEnabled) {
                                            ViewBindingHolder viewBindingHolder6 = selectorActivity.viewBinding;
                                            if (viewBindingHolder6 != null) {
                                                viewBindingHolder6.pager.getCategoriesTab().updateRecommend();
                                                break;
                                            } else {
                                                Strings.throwUninitializedProperty("viewBinding");
                                                throw null;
                                            }
                                        } else {
                                            break;
                                        }
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        throw null;
                                    }
                                case 4:
                                    ViewBindingHolder viewBindingHolder7 = selectorActivity.viewBinding;
                                    if (viewBindingHolder7 != null) {
                                        // Ordinal 4 does the filter reset of ordinal 3 without the
                                        // recommendation update.
                                        viewBindingHolder7.pager.getCategoriesTab().resetFilters();
                                        break;
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        throw null;
                                    }
                                default:
                                    throw new RV();
                            }
                        }
                        // Reached after every handled ordinal and also when pendingAction was
                        // already null, so each pending action is applied at most once.
                        selectorActivity.pendingAction = null;
                    } else {
                        AppSettings settings = AppSettings.instance;
                        if (settings != null) {
                            // The recent items are cleared before the drawer is touched, and this
                            // happens even if viewBinding then turns out to be null.
                            settings.recentItems.clear();
                            ViewBindingHolder viewBindingHolder8 = selectorActivity.viewBinding;
                            if (viewBindingHolder8 != null) {
                                // 8388613 is Gravity.END
                                viewBindingHolder8.drawer.b(8388613);
                            } else {
                                Strings.throwUninitializedProperty("viewBinding");
                                throw null;
                            }
                        } else {
                            Strings.throwUninitializedProperty("instance");
                            throw null;
                        }
                    }
                    return Unit.INSTANCE;
                }
                Strings.throwUninitializedProperty("viewBinding");
                throw null;
            case 1:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                // Variant 1 does the same as the default branch: it only calls reload().
                selectorActivity2.reload();
                return Unit.INSTANCE;
            case 2:
                boolean z3 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity3 = this.activity;
                Strings.checkNotNullParameter(selectorActivity3, "this$0");
                // Only records the request; the recommendation work happens when a variant-0 run
                // finds the categories tab current.
                selectorActivity3.pendingAction = SelectorActivity.PendingAction.RECOMMEND_AND_HISTORY;
                return Unit.INSTANCE;
            default:
                boolean z4 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity4 = this.activity;
                Strings.checkNotNullParameter(selectorActivity4, "this$0");
                selectorActivity4.reload();
                return Unit.INSTANCE;
        }
    }
}
