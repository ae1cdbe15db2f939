/*
 * Runs one of two GameActivity actions when invoked, chosen by kind. Kind 0 calls startGame with a
 * null argument. Any other kind hands a LoginContinuation to D3.c_2.l in the activity view model's
 * scope and then hides the progress bar. Both kinds return Unit.
 */
package app.callbacks;

import androidx.lifecycle.ViewModelKt;

import ads.signals.GameViewsHolder;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.controller.LoginContinuation;
import com.minotec.net.puzzleplus.managers.SessionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class GameActivityAction implements Function0 {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final GameActivity activity;

    public GameActivityAction(GameActivity gameActivity, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke() {
        GameActivity gameActivity = this.activity;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                gameActivity.startGame(null);
                break;
            default:
                SessionManager.LoginType loginType = SessionManager.LoginType.NONE;
                boolean flag2 = GameActivity.staticFlag;
                gameActivity.getClass();
                D3.c_2.l(ViewModelKt.getViewModelScope(gameActivity.getViewModel()), null, null, new LoginContinuation(gameActivity, null), 3);
                // The bar is set to 4 (View.INVISIBLE) right after D3.c_2.l returns. A null
                // binding throws UninitializedPropertyAccessException at this point, after the
                // continuation has already been handed over.
                GameViewsHolder gameViewsHolder = gameActivity.binding;
                if (gameViewsHolder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder.getProgressBar().setVisibility(4);
                break;
        }
        return Unit.INSTANCE;
    }
}
