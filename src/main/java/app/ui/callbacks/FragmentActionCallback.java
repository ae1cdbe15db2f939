/*
 * Routes a two-argument Kotlin function call to one of four fragment actions, chosen by kind: a
 * color and zoom update on a SettingsFragment, opening a pack on a GameFragment, selecting an
 * image on a FilterFragment, or showing a pack panel on a SelectorFragment. The stored fragment
 * must be of the type its kind expects, or the cast in invoke throws ClassCastException. Every
 * branch returns Unit.
 */
package app.ui.callbacks;

import androidx.fragment.app.Fragment;
import app.selector.FilterFragment;
import app.selector.GameFragment;
import app.selector.SelectorFragment;
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuController;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentActionCallback implements Function2 {

    /**
     * 0 is the settings update, 1 is the game pack, 2 is the filter image, and any other value is
     * the selector pack panel.
     */
    public final int kind;

    public final Fragment fragment;

    public FragmentActionCallback(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                final int color = (int) first;
                final float zoom = (float) second;
                final SettingsFragment frag = (SettingsFragment) fragment;
                Intrinsics.checkNotNullParameter(frag, "this$0");

                // These are stored before the controller check, so the fragment keeps the new
                // values even without a controller.
                frag.curColor = color;
                frag.brightness = zoom;

                final GameMenuController controller = frag.controller;
                if (controller != null) {
                    controller.applyZoom(zoom, color);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final String id = (String) first;
                final int album = (int) second;
                final GameFragment frag = (GameFragment) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(id, "packId");

                // This is plain concatenation, not padding: id "p" with album 7 gives "p/0007",
                // while album 12 gives "p/00012".
                final String packPath = id + "/000" + album;

                frag.openPack(packPath);

                return Unit.INSTANCE;
            }
            case 2: {
                final GetPacksResponse.PackData pack = (GetPacksResponse.PackData) first;
                final int index = (int) second;
                final FilterFragment frag = (FilterFragment) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(pack, "packData");

                // index must lie within the pack's image list, or get throws
                // IndexOutOfBoundsException; only the chosen image's uid is passed on.
                frag.selectImage(pack.getImgs().get(index).getUid());
                return Unit.INSTANCE;
            }
            default: {
                final String id = (String) first;
                final int album = (int) second;
                final SelectorFragment frag = (SelectorFragment) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(id, "packId");

                // Same path format as kind 1, but the result goes to the selector's pack panel
                // instead of opening the pack.
                final String packPath = id + "/000" + album;

                frag.showPackPanel(packPath);
                return Unit.INSTANCE;
            }
        }
    }
}
