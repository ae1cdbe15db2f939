/*
 * Callback whose variant decides what the argument is. With variant 0 it takes a SaveHeader: it
 * turns off the categories tab's buttons, clears the static rewarded ad and launches a
 * LoadGameCoroutine on the background dispatcher. With any other variant it takes a GameData and
 * opens that game marked as coming from the SEARCH tab. TabSetupAction installs variant 1 as a
 * GameFragment2's headerAction.
 */
package app.selector.actions;

import androidx.lifecycle.S_2;

import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.RewardedAdManager;
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import app.selector.model.LoadGameCoroutine;
import app.selector.model.SelectorModel;
import app.ui.ViewBindingHolder;

import core.Unit;
import coroutines.CoroutineLauncher;
import dispatchers.DispatcherHolder;
import functions.Callback;
import runtime.ObjectRef;
import runtime.Strings;

public final class HeaderSelectHandler implements Callback {
    public final int variant;
    public final SelectorActivity activity;

    public HeaderSelectHandler(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object invoke) {
        Unit unit;
        switch (this.variant) {
            case 0:
                // The cast requires a SaveHeader for variant 0; other types fail with
                // ClassCastException.
                SaveHeader saveHeader = (SaveHeader) invoke;
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                Strings.checkNotNullParameter(saveHeader, "it");
                ViewBindingHolder viewBindingHolder = selectorActivity.viewBinding;
                if (viewBindingHolder != null) {
                    // Buttons are disabled before the load is launched, so they are already off
                    // while the coroutine runs.
                    viewBindingHolder.pager.getCategoriesTab().updateButtons(false);
                    SelectorModel model2 = selectorActivity.getModel();
                    // SelectorCallback variant 1 is handed to the coroutine as the callback for
                    // the load.
                    SelectorCallback selectorCallback = new SelectorCallback(selectorActivity, 1);
                    // RewardedAdManager.rewardedAd is a static field, so clearing it affects every
                    // reader of that field, not just this activity.
                    RewardedAdManager.rewardedAd = null;
                    // A fresh ObjectRef is made per call and shared only with this launch of the
                    // coroutine.
                    ObjectRef objectRef = new ObjectRef();
                    CoroutineLauncher.launch(S_2.a(model2), DispatcherHolder.background, null, new LoadGameCoroutine(objectRef, saveHeader, selectorActivity, selectorCallback, null), 2);
                    unit = Unit.INSTANCE;
                    break;
                } else {
                    Strings.throwUninitializedProperty("viewBinding");
                    throw null;
                }
            default:
                DownloadModels.GameData gameData = (DownloadModels.GameData) invoke;
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                Strings.checkNotNullParameter(gameData, "it");
                // The SEARCH tag tells openGame which selector tab the game was opened from.
                selectorActivity2.openGame(gameData, SelectorActivity.SelectorTab.SEARCH);
                return Unit.INSTANCE;
        }
        return unit;
    }
}
