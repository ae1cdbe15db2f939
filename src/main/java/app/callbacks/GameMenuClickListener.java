/*
 * Handles two kinds of click on the game screen, chosen by kind. Kind 0 calls n(8388613) on the
 * drawer layout and then re-lays out the side menu. Any other kind opens this app's own Play Store
 * listing, with a web fallback.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ads.signals.GameViewsHolder;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GameMenuClickListener implements View.OnClickListener {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final GameActivity activity;

    public GameMenuClickListener(GameActivity gameActivity, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        GameActivity gameActivity = this.activity;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                // binding is read and checked separately before each use, and either read being
                // null throws UninitializedPropertyAccessException. If the second read fails, the
                // drawer call above has already run.
                GameViewsHolder gameViewsHolder = gameActivity.binding;
                if (gameViewsHolder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder.getDrawerLayout().n(8388613);
                GameViewsHolder gameViewsHolder2 = gameActivity.binding;
                if (gameViewsHolder2 != null) {
                    gameViewsHolder2.getSideMenu().requestLayout();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                boolean flag2 = GameActivity.staticFlag;
                String packageName = gameActivity.getPackageName();
                try {
                    // The market: scheme is tried first. When no installed activity handles it,
                    // the caught ActivityNotFoundException switches to the https store URL. A
                    // failure of that second startActivity is not caught and propagates out of
                    // onClick.
                    gameActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                    break;
                } catch (ActivityNotFoundException e) {
                    gameActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    break;
                }
        }
    }
}
