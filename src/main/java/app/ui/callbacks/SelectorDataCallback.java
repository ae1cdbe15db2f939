/*
 * Routes a two-argument Kotlin function call, by kind, either to a color and zoom update on an
 * OptionsFragment or to loading a pack on a SelectorActivity. Both branches cast their arguments
 * and the target to the expected types and return Unit.
 */
package app.ui.callbacks;

import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuListener;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SelectorDataCallback implements Function2 {

    /**
     * 0 means target is an OptionsFragment receiving a color and a zoom; any other value means
     * target is a SelectorActivity receiving game data and the tab it came from.
     */
    public final int kind;

    public final Object target;

    public SelectorDataCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                final int color = (int) first;
                final float zoom = (float) second;
                final OptionsFragment frag = (OptionsFragment) target;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                frag.curColor = color;
                frag.brightness = zoom;
                ((GameMenuListener) frag.getMenu()).applyZoom(zoom, color);
                return Unit.INSTANCE;
            }
            default: {
                final DownloadModels.GameData data = (DownloadModels.GameData) first;
                final SelectorActivity.SelectorTab from = (SelectorActivity.SelectorTab) second;
                final SelectorActivity activity = (SelectorActivity) target;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(data, "data");
                // All three values are null-checked before loadPack, so the activity never
                // receives a null pack or a null origin tab from this path.
                Intrinsics.checkNotNullParameter(from, "from");
                activity.loadPack(data, from);
                return Unit.INSTANCE;
            }
        }
    }
}
