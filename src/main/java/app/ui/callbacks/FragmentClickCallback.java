/*
 * Turns a two-argument Kotlin function call into one of three fragment actions, picked by kind:
 * refreshing a clicked item on an OptionsFragment, opening a pack on a GameFragment2, or showing a
 * pack panel on a SelectorFragment. Arguments are cast to the types each branch expects, and every
 * branch returns Unit.
 */
package app.ui.callbacks;

import android.view.View;
import androidx.fragment.app.Fragment;
import app.selector.GameFragment2;
import app.selector.SelectorFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickCallback implements Function2 {

    /**
     * 0 is an options item click, 1 opens a GameFragment2 pack, and any other value shows the
     * selector pack panel.
     */
    public final int kind;

    public final Fragment fragment;

    public FragmentClickCallback(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                final View v = (View) first;
                final int index = (int) second;
                final OptionsFragment frag = (OptionsFragment) fragment;
                Intrinsics.checkNotNullParameter(frag, "this$0");
                // The clicked view is only null-checked; the item is refreshed by its index alone.
                Intrinsics.checkNotNullParameter(v, "<unused var>");
                frag.updateItem(index);
                return Unit.INSTANCE;
            }
            case 1: {
                final String id = (String) first;
                final int album = (int) second;
                final GameFragment2 frag = (GameFragment2) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(id, "packId");

                // The literal "/000" goes before the album number, so "p" with 4 gives "p/0004".
                final String packPath = id + "/000" + album;

                frag.openPack(packPath);
                return Unit.INSTANCE;
            }
            default: {
                final String id = (String) first;
                final int album = (int) second;
                final SelectorFragment frag = (SelectorFragment) fragment;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(id, "packId");

                final String packPath = id + "/000" + album;

                // The pack path is built exactly as in kind 1, but here it is shown in a panel
                // rather than opened.
                frag.showPackPanel(packPath);
                return Unit.INSTANCE;
            }
        }
    }
}
