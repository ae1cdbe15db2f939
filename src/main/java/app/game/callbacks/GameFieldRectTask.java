/*
 * Applies a viewport rectangle to the renderer's game board at a later point: the constructor
 * captures the renderer and the rectangle, and run() passes that rectangle to the board's
 * setViewport.
 */
package app.game.callbacks;

import android.graphics.Rect;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;

public final class GameFieldRectTask implements Runnable {
    public final GameRenderer renderer;
    public final Rect rect;

    public GameFieldRectTask(GameRenderer gameRenderer, Rect rect) {
        this.renderer = gameRenderer;
        this.rect = rect;
    }

    @Override
    public final void run() {
        GameRenderer gameRenderer = this.renderer;
        L4.k_2.e(gameRenderer, "this$0");
        Rect rect = this.rect;
        GameBoardView gameBoardView = gameRenderer.gameField;
        // When gameField was never assigned, the else branch throws instead of applying the
        // viewport; throw null raises a NullPointerException.
        if (gameBoardView != null) {
            gameBoardView.setViewport(rect);
        } else {
            L4.k_2.i("gameField");
            throw null;
        }
    }
}
