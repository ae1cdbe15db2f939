/*
 * Callback with three behaviours chosen by variant. With variant 0 it takes a Boolean and posts a
 * ViewStateUpdater to the activity's UI thread. With variant 1 it opens a GameData marked as
 * coming from the HISTORY tab. With any other value it opens a GameData marked as coming from the
 * USER_IMAGE tab.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Callback;
import runtime.Strings;

public final class SelectionResultHandler implements Callback {
    public final int variant;
    public final SelectorActivity activity;

    public SelectionResultHandler(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object invoke) {
        Unit unit;
        switch (this.variant) {
            case 0:
                // The Boolean is unboxed here, on the caller's thread, and the primitive value is
                // captured by the updater.
                boolean booleanValue = ((Boolean) invoke).booleanValue();
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                // runOnUiThread makes the view update run on the UI thread whichever thread
                // invokes this callback; when the caller is already on the UI thread it runs at
                // once.
                selectorActivity.runOnUiThread(new ViewStateUpdater(selectorActivity, booleanValue));
                unit = Unit.INSTANCE;
                break;
            case 1:
                DownloadModels.GameData gameData = (DownloadModels.GameData) invoke;
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                Strings.checkNotNullParameter(gameData, "it");
                // Variants 1 and default differ only in the source tab passed to openGame.
                selectorActivity2.openGame(gameData, SelectorActivity.SelectorTab.HISTORY);
                return Unit.INSTANCE;
            default:
                DownloadModels.GameData gameData2 = (DownloadModels.GameData) invoke;
                boolean z3 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity3 = this.activity;
                Strings.checkNotNullParameter(selectorActivity3, "this$0");
                Strings.checkNotNullParameter(gameData2, "it");
                selectorActivity3.openGame(gameData2, SelectorActivity.SelectorTab.USER_IMAGE);
                return Unit.INSTANCE;
        }
        return unit;
    }
}
