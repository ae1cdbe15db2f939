/*
 * Callback that forwards a chosen DownloadModels.GameData to the activity's onItemSelected, tagged
 * with a tab: mode 0 passes SelectorTab.STORE and any other mode passes SelectorTab.GALLERY. Both
 * branches check that the activity and the game data are not null before the call, and each
 * returns Unit.INSTANCE.
 */
package app.selector.actions;

import app.checks.Strings;
import app.core.Unit;
import app.functions.Callback;

import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class SourceSelectionHandler implements Callback {
    public final int mode;
    public final SelectorActivity activity;

    public SourceSelectionHandler(SelectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        SelectorActivity activity = this.activity;
        int mode = this.mode;
        // The argument must be a GameData or null; null then fails the "it" check, while another
        // type throws ClassCastException here.
        DownloadModels.GameData gameData = (DownloadModels.GameData)p;
        switch (mode) {
            case 0: {
                boolean flag = SelectorActivity.flag;
                Strings.checkParameterIsNotNull(activity, "this$0");
                Strings.checkParameterIsNotNull(gameData, "it");
                SelectorActivity.SelectorTab activeScreen = SelectorActivity.SelectorTab.STORE;
                activity.onItemSelected(gameData, activeScreen);
                return Unit.INSTANCE;
            }
            // Any non-zero mode, for example 1, takes this branch, so only 0 maps to STORE.
            default: {
                boolean flag = SelectorActivity.flag;
                Strings.checkParameterIsNotNull(activity, "this$0");
                Strings.checkParameterIsNotNull(gameData, "it");
                SelectorActivity.SelectorTab activeScreen = SelectorActivity.SelectorTab.GALLERY;
                activity.onItemSelected(gameData, activeScreen);
                return Unit.INSTANCE;
            }
        }
    }
}
