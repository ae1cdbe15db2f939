/*
 * Runs one of two deferred actions, chosen by kind, when invoked as a no-argument Kotlin function,
 * and returns Unit in both cases.
 */
package app.callbacks;

import app.selector.GameFragment2;
import app.selector.actions.RefreshOrSignInAction;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityActionTask2 implements Function0 {
    // Selects which of the actions below this instance runs.
    public final int kind;
    /**
     * Receiver of the action. Its runtime type must match kind, because invoke casts it without a
     * type check and a mismatch throws ClassCastException.
     */
    public final Object target;

    public ActivityActionTask2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        // Kind 0 treats target as a GameActivity and retries. Every other kind treats it as a
        // GameFragment2 and runs that fragment's refresh-or-sign-in action, doing nothing while
        // that field is null.
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                GameActivity gameActivity = (GameActivity) obj;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                gameActivity.onRetry();
                return unit;
            default:
                GameFragment2 gameFragment2 = (GameFragment2) obj;
                Intrinsics.checkNotNullParameter(gameFragment2, "this$0");
                RefreshOrSignInAction refreshOrSignInAction = gameFragment2.refreshOrSignInAction;
                if (refreshOrSignInAction != null) {
                    refreshOrSignInAction.perform();
                }
                return unit;
        }
    }
}
