/*
 * Runs one of two GameActivity UI steps as a Runnable, chosen by kind. Kind 0 shows the game
 * field. Any other kind hides the progress bar and then dismisses the blitz result popup if one is
 * open.
 */
package app.callbacks;

import ads.signals.GameViewsHolder;
import app.blitz.BlitzResultPopup;
import app.ui2.DialogView;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GameActivityRunnable implements Runnable {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final GameActivity activity;

    public GameActivityRunnable(GameActivity gameActivity, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
    }

    @Override
    public final void run() {
        GameActivity gameActivity = this.activity;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                gameActivity.showGameField();
                break;
            default:
                // Requires binding to be set; otherwise UninitializedPropertyAccessException is
                // thrown before the popup is touched. Visibility 4 is View.INVISIBLE, so the bar
                // keeps its layout space while hidden.
                GameViewsHolder gameViewsHolder = gameActivity.binding;
                if (gameViewsHolder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder.getProgressBar().setVisibility(4);
                BlitzResultPopup blitzResultPopup = gameActivity.blitzPopup;
                if (blitzResultPopup != null) {
                    DialogView.dismiss(blitzResultPopup);
                    break;
                }
                break;
        }
    }
}
