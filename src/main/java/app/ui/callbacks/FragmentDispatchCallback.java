/*
 * Dispatches a two-argument Kotlin function call to one of three fragment actions, chosen by kind.
 * These are a color and zoom update on a SettingsFragment, a pack preview on a GameFragment, and
 * opening a pack on a GameFragment2. Each branch casts its arguments and the stored fragment
 * before acting, so a mismatched kind and fragment pair throws ClassCastException, and each
 * returns Unit.
 */
package app.ui.callbacks;

import androidx.fragment.app.Fragment;
import app.selector.GameFragment;
import app.selector.GameFragment2;
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuController;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentDispatchCallback implements Function2 {

    /**
     * 0 is the settings update, 1 is the GameFragment preview, and any other value opens a
     * GameFragment2 pack.
     */
    public final int kind;

    public final Fragment fragment;

    public FragmentDispatchCallback(int kind, Fragment fragment) {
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
                // The values are stored even when no controller exists; the controller call takes
                // zoom before color.
                frag.curColor = color;
                frag.brightness = zoom;

                final GameMenuController controller = frag.controller;
                if (controller != null) {
                    controller.applyZoom(zoom, color);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final GetPacksResponse.PackData pack = (GetPacksResponse.PackData) first;
                final int index = (int) second;
                final GameFragment frag = (GameFragment) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(pack, "packData");
                // The whole pack and the index are handed over unchanged; no image is looked up
                // here, so this method does not check index.
                frag.showPackPreview(pack, index);
                return Unit.INSTANCE;
            }
            default: {
                final String id = (String) first;
                final int album = (int) second;
                final GameFragment2 frag = (GameFragment2) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(id, "packId");

                // Concatenated as is: "p" with album 2 gives "p/0002".
                final String packPath = id + "/000" + album;

                frag.openPack(packPath);

                return Unit.INSTANCE;
            }
        }
    }
}
