/*
 * Passes a play request from the pack preview dialog to the fragment's selector data callback,
 * together with the tab chosen when the dialog was opened. The tab is fixed at construction, so
 * every play from one dialog uses the same tab. If the callback is null, the request is dropped.
 */
package app.selector;

import app.function.Callback;
import app.lang.Unit;
import app.ui.callbacks.SelectorDataCallback;
import app.util.Strings;

import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class PlayHandler implements Callback {
    public final SelectorActivity.SelectorTab category;
    public final SelectorFragment owner;

    public PlayHandler(SelectorFragment owner, SelectorActivity.SelectorTab selectorTab) {
        this.owner = owner;
        this.category = selectorTab;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        DownloadModels.GameData it = (DownloadModels.GameData) obj;
        Strings.checkNotNullParameter(this.owner, "this$0");
        SelectorActivity.SelectorTab category = this.category;
        Strings.checkNotNullParameter(it, "it");
        SelectorDataCallback selectorDataCallback = this.owner.selectorDataCallback;
        if (selectorDataCallback != null) {
            selectorDataCallback.play(it, category);
        }
        return Unit.INSTANCE;
    }
}
