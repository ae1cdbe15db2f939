/*
 * Defers the wiring of a layout-change listener. When invoked, it attaches a LayoutChangeListener
 * built from the same four captured values to the activity's root view, asks the tray to lay out
 * again, and returns Unit.
 */
package app.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LayoutReadyAction implements Function0 {
    public final GameActivity activity;
    public final Tray tray;
    public final FrameLayout container;
    /**
     * Passed unchanged to the LayoutChangeListener together with the container, activity and tray.
     */
    public final L4.r_2 ref;

    public LayoutReadyAction(L4.r_2 ref, FrameLayout frameLayout, GameActivity gameActivity, Tray tray) {
        this.activity = gameActivity;
        this.tray = tray;
        this.container = frameLayout;
        this.ref = ref;
    }

    @Override
    public final Object invoke() {
        boolean flag = GameActivity.staticFlag;
        GameActivity gameActivity = this.activity;
        Intrinsics.checkNotNullParameter(gameActivity, "this$0");
        Tray tray = this.tray;
        FrameLayout frameLayout = this.container;
        L4.r_2 ref = this.ref;
        View view = gameActivity.root;
        // root must be set; otherwise UninitializedPropertyAccessException is thrown and no
        // listener is added. Each invoke adds one more listener, because addOnLayoutChangeListener
        // keeps the earlier ones.
        if (view != null) {
            view.addOnLayoutChangeListener(new LayoutChangeListener(ref, frameLayout, gameActivity, tray));
            // The layout request comes after the listener is attached, so the layout pass it
            // schedules can reach the new listener.
            tray.requestLayout();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("root");
        throw null;
    }
}
