/*
 * Applied when a group's move animation finishes: it commits the target position and rotation to
 * the group, refreshes the board, disables snapping and notifies the state listener with TRUE.
 */
package app.game.callbacks;

import app.callbacks.SelectorUiCallback;
import app.functional.Action;
import app.game.Piece;
import app.util.Strings;
import app.util.Unit;

import android.graphics.PointF;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

public final class GroupAnimationAction implements Action {

    public final Piece group;
    public final PointF position;
    public final int index;
    public final GameBoardView view;

    public GroupAnimationAction(Piece group, PointF position, int index, GameBoardView view) {
        this.group = group;
        this.position = position;
        this.index = index;
        this.view = view;
    }
    @Override
    public final Object invoke() {
        Piece $ag = this.group;
        Strings.checkNotNullParameter($ag, "$ag");
        PointF $position = this.position;
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter(this$0, "this$0");
        // Stores the PointF object itself, so later changes to that same object move the group
        // too.
        $ag.position = $position;
        // The index passed to the constructor is used directly as the rotation value.
        $ag.rotation = this.index;
        this$0.updateRemaining();
        this$0.surface.requestRender();
        this$0.snapEnabled = false;
        SelectorUiCallback stateListener = this$0.stateListener;
        if (stateListener != null) {
            stateListener.invoke(Boolean.TRUE);
        }

        return Unit.INSTANCE;
    }
}
