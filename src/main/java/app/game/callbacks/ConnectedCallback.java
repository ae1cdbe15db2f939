/*
 * Runs when a connect animation ends. It clears the board's animation, selection and drag state,
 * restores depth order and reports progress if pieces joined. It then flags the puzzle solved at
 * full progress, redraws, and calls the optional follow-up action.
 */
package app.game.callbacks;

import app.functional.Action;
import app.functional.Callback;
import app.game.ComparatorByDepth;
import app.util.Strings;
import app.util.Unit;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

import java.util.Collections;

public final class ConnectedCallback implements Callback {

    public final GameBoardView view;
    public final boolean connected;
    public final Action onDone;

    public ConnectedCallback(GameBoardView view, boolean connected, Action action) {
        this.view = view;
        this.connected = connected;
        this.onDone = action;
    }
    @Override
    public final Object invoke(Object input) {
        ((Boolean) input).getClass();
        // The Boolean input is only checked by the cast; its value is unused, and whether pieces
        // joined comes from the constructor's flag.
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter((Object)this$0, "this$0");
        this$0.connectAnimation = null;
        this$0.selectedGroup = null;
        this$0.dragState = null;
        this$0.animProgress = 0.0F;
        ComparatorByDepth comparator = new ComparatorByDepth(1);
        Collections.sort(this$0.groups, comparator);
        this$0.updateRemaining();
        if (this.connected) {
            Callback onZoomListener = this$0.onZoomListener;
            if (onZoomListener != null) {
                onZoomListener.invoke(this$0.getProgress());
            }

            System.out.println((Object)"connected");
        }

        // Exact float comparison: only a progress of precisely 1.0 marks the board solved.
        if (this$0.getProgress() == 1.0F) {
            this$0.solved = true;
        }

        this$0.surface.requestRender();
        // Runs last, so the follow-up already sees the solved flag and the cleared selection.
        Action onDone = this.onDone;
        if (onDone != null) {
            onDone.invoke();
        }

        return Unit.INSTANCE;
    }
}
