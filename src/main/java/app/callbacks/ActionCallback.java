/*
 * Runs one of four actions when called with no arguments; the action is chosen by the index given
 * at construction, and each branch casts the target to the type it needs. The creator must pair
 * index and target: a target of the wrong type fails with a ClassCastException. Any index other
 * than 0, 1 or 2 takes the SelectorFragment branch.
 */
package app.callbacks;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

import app.ui.callbacks.OptionsFragment;
import app.ui.callbacks.PackListCallback;
import app.ui.callbacks.SettingsFragment;
import app.selector.model.SearchModel;
import app.popups.GameMenu;
import app.selector.GameFragment;
import app.selector.SearchFragment;
import app.selector.SelectorFragment;

public final class ActionCallback implements K4.a_2 {
    public final int index;
    public final Object target;

    public ActionCallback(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object a() {
        switch (this.index) {
            case 0:
                GameActivity this$0 = (GameActivity) this.target;
                boolean z = GameActivity.active;
                L4.k_2.e(this$0, "this$0");
                // The preview is always cleared. previewShown is reset only when the menu is a
                // SettingsFragment, or an OptionsFragment whose previewLocked is false, so a
                // locked options menu keeps the flag.
                this$0.preview = null;
                GameMenu component = this$0.gameMenu;
                if (component != null) {
                    if (component instanceof OptionsFragment) {
                        if (!((OptionsFragment) component).previewLocked) {
                            this$0.previewShown = false;
                        }
                    } else if (component instanceof SettingsFragment) {
                        this$0.previewShown = false;
                    }
                    return x4.i_2.a;
                }
                // A null gameMenu ends in an exception, not a return, and this happens after
                // preview has already been cleared.
                L4.k_2.i("gameMenu");
                throw null;
            case 1:
                GameFragment this$02 = (GameFragment) this.target;
                L4.k_2.e(this$02, "this$0");
                this$02.packPreview = null;
                return x4.i_2.a;
            case 2:
                SearchFragment this$03 = (SearchFragment) this.target;
                L4.k_2.e(this$03, "this$0");
                SearchModel searchModel = this$03.model;
                if (searchModel != null) {
                    SearchModel.PackFilter packFilter = searchModel.filter;
                    // Request the next page with the same filter
                    if (!(packFilter == null || !searchModel.hasMore)) {
                        // The filter is replaced before load() is called: page 2 becomes page 3
                        // with the same tags and query.
                        searchModel.filter = new SearchModel.PackFilter(packFilter.tags, packFilter.query, packFilter.page + 1, null);
                        searchModel.load();
                    }
                    return x4.i_2.a;
                }
                L4.k_2.i("model");
                throw null;
            default:
                SelectorFragment this$04 = (SelectorFragment) this.target;
                L4.k_2.e(this$04, "this$0");
                PackListCallback packListCallback = this$04.listListener;
                if (packListCallback != null) {
                    // Nothing happens without a listener; otherwise the list is opened under the
                    // fixed key "~downloaded" with null as the second argument.
                    packListCallback.showList("~downloaded", null);
                }
                return x4.i_2.a;
        }
    }
}
