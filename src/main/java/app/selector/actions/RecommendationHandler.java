/*
 * Callback whose variant sets the argument type. With variant 0 it takes a Long and refreshes the
 * categories tab's notification badge. With any other variant it takes a GameData and opens it
 * marked as coming from the RECOMMS tab.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import app.ui.ViewBindingHolder;

import core.Unit;
import functions.Callback;
import runtime.Strings;

public final class RecommendationHandler implements Callback {
    public final int variant;
    public final SelectorActivity activity;

    public RecommendationHandler(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object invoke) {
        SelectorActivity selectorActivity = this.activity;
        switch (this.variant) {
            // The argument is cast to Long and unboxed, so for variant 0 it must be a non-null
            // Long or the call fails before the badge update.
            case 0:
                ((Long) invoke).longValue();
                boolean z = SelectorActivity.isDebug;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                ViewBindingHolder viewBindingHolder = selectorActivity.viewBinding;
                if (viewBindingHolder != null) {
                    // viewBinding must be set; otherwise "viewBinding" is reported and no badge
                    // update happens.
                    viewBindingHolder.pager.getCategoriesTab().updateNotificationBadge();
                    return Unit.INSTANCE;
                }
                Strings.throwUninitializedProperty("viewBinding");
                throw null;
            default:
                DownloadModels.GameData gameData = (DownloadModels.GameData) invoke;
                boolean z2 = SelectorActivity.isDebug;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                Strings.checkNotNullParameter(gameData, "it");
                // RECOMMS is passed as the source tab; the GameData itself is forwarded unchanged.
                selectorActivity.openGame(gameData, SelectorActivity.SelectorTab.RECOMMS);
                return Unit.INSTANCE;
        }
    }
}
