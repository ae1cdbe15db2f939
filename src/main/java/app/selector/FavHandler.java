/*
 * Handles callbacks chosen by the mode fixed at construction. Modes 0 and 1 both send a list of
 * icons to the fragment's pack list callback under the "~USER" key. Any other mode passes an id
 * and name pair from the home rows to the fragment's feature handler. Each branch returns Unit,
 * and does nothing else when its target handler on the fragment is null.
 */
package app.selector;

import app.function.Callback;
import app.home.rows.HomeRowAdapter;
import app.lang.Unit;
import app.selector.actions.FeatureHandler;
import app.ui.callbacks.PackListCallback;
import app.util.Strings;

import java.util.List;

public final class FavHandler implements Callback {
    public final int mode;
    public final SelectorFragment owner;

    public FavHandler(SelectorFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                List icons = (List) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(icons, "icons");
                PackListCallback packListCallback = this.owner.packListCallback;
                if (packListCallback != null) {
                    packListCallback.updateIcons("~USER", icons);
                }
                return Unit.INSTANCE;
            case 1:
                List icons2 = (List) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(icons2, "icons");
                PackListCallback packListCallback2 = this.owner.packListCallback;
                if (packListCallback2 != null) {
                    packListCallback2.updateIcons("~USER", icons2);
                }
                return Unit.INSTANCE;
            default:
                // CatsHandler creates this class with mode 2 as the adapter's first-row handler,
                // so first-row taps arrive here.
                HomeRowAdapter.IdNamePair it = (HomeRowAdapter.IdNamePair) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(it, "it");
                FeatureHandler featureHandler = this.owner.featureHandler;
                if (featureHandler != null) {
                    featureHandler.handle(it);
                }
                return Unit.INSTANCE;
        }
    }
}
