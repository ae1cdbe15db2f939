/*
 * Passes a float to one of three targets chosen by kind: the game-over popup's gallery-loaded
 * value, an onTick callback, or a LinearProgress. The constructor takes the target, the value and
 * then kind, an order unlike the other task classes.
 */
package app.callbacks;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;
import com.minotec.net.puzzleplus.view.LinearProgress;

import functions.Callback;

import runtime.NullChecks;

public final class UiValueTask implements Runnable {
    public final int kind;
    public final Object target;
    public final float value;

    public UiValueTask(Object obj, float f, int i) {
        this.kind = i;
        this.target = obj;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GameOverPopup gameOverPopup = ((GameActivity) this.target).gameOverPopup;
                // Nothing happens when the activity has no game-over popup.
                if (gameOverPopup != null) {
                    gameOverPopup.setGalLoaded(this.value);
                    return;
                }
                return;
            case 1:
                Callback callback = (Callback) this.target;
                NullChecks.checkNotNullParameter(callback, "$onTick");
                // The float is boxed as a Float because the callback takes an Object.
                callback.invoke(Float.valueOf(this.value));
                return;
            default:
                ((LinearProgress) this.target).setProgress(this.value);
                return;
        }
    }
}
