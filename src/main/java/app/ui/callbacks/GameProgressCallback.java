/*
 * Copies a color and zoom pair from a two-argument Kotlin function call onto a SettingsFragment,
 * then forwards it to that fragment's game menu controller when one is attached.
 */
package app.ui.callbacks;

import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuController;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class GameProgressCallback implements Function2 {

    public final SettingsFragment game;

    public GameProgressCallback(SettingsFragment game) {
        this.game = game;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Both arguments must be a non-null Integer and Float; anything else throws while
        // unboxing, before the fragment changes.
        final int color = (int) p1;
        final float zoom = (float) p2;

        Intrinsics.checkNotNullParameter(this.game, "this$0");
        this.game.curColor = color;
        this.game.brightness = zoom;
        final GameMenuController controller = this.game.controller;
        if (controller != null) {
            // The controller takes zoom first, the reverse of invoke's argument order.
            controller.applyZoom(zoom, color);
        }

        return Unit.INSTANCE;
    }
}
