/*
 * Finishes a group drag when its animation ends: it settles the drag offset, restores depth order,
 * drops the selection and then tries to connect the group. If no connection is made and the group
 * is at the board edge, the group is reselected and moved on top. What follows then depends on
 * whether snapping is allowed and whether the board is active.
 */
package app.game.callbacks;

import app.functional.Callback;
import app.game.ComparatorByDepth;
import app.game.Piece;
import app.util.Strings;
import app.util.Unit;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

import java.util.ArrayList;
import java.util.Collections;

public final class GroupSelectCallback implements Callback {

    public final GameBoardView view;
    public final PointF position;
    public final Piece group;

    public GroupSelectCallback(GameBoardView gameBoardView, PointF position, Piece group) {
        this.view = gameBoardView;
        this.position = position;
        this.group = group;
    }
    @Override
    public final Object invoke(Object input) {
        ((Boolean) input).getClass();
        // The cast on the input only checks its type; its value is not used.
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter((Object)this$0, "this$0");
        PointF $position = this.position;
        Piece $group = this.group;
        Strings.checkNotNullParameter((Object)$group, "$group");
        this$0.snapAnimation = null;
        // dragState is read once, so all three offset steps act on the state that existed before
        // it is cleared below.
        GestureState ds = this$0.dragState;
        if (ds != null) {
            PointF offset = ds.dragOffset;
            if (offset != null) {offset.x = $position.x;}
        }

        if (ds != null) {
            PointF offset = ds.dragOffset;
            if (offset != null) {offset.y = $position.y;}
        }

        if (ds != null) {
            ds.applyTransform();
        }
        ComparatorByDepth comparator = new ComparatorByDepth(1);
        ArrayList groups = this$0.groups;
        Collections.sort(groups, comparator);
        this$0.selectedGroup = null;
        this$0.dragState = null;
        this$0.updateRemaining();
        // isAtBoardEdge is evaluated only when tryConnect returns false, and both run after the
        // selection has been cleared.
        if (!this$0.tryConnect($group) && this$0.isAtBoardEdge($group)) {
            this$0.selectedGroup = $group;
            this$0.dragState = new GestureState($group);
            // bring the group to the top of the draw order
            if (groups.remove($group)) {
                groups.add($group);
            }

            this$0.updateRemaining();
            $group.selected = true;
            boolean allowSnap = this$0.allowSnap;
            GLSurfaceView surface = this$0.surface;
            // With snapping allowed and the board active, animateReset takes over; when inactive,
            // the zoom listener gets the current progress and the selection is dropped at once.
            if (allowSnap) {
                if (this$0.active) {
                    this$0.animateReset(true, null);
                } else {
                    Callback onZoomListener = this$0.onZoomListener;
                    if (onZoomListener != null) {
                        onZoomListener.invoke(this$0.getProgress());
                    }

                    this$0.selectedGroup = null;
                    this$0.dragState = null;
                    this$0.updateRemaining();
                    surface.requestRender();
                }
            } else {
                // Without snapping the selection is dropped and the depth sort runs again, so the
                // move to the end of the list above does not last.
                this$0.selectedGroup = null;
                this$0.dragState = null;
                Collections.sort(groups, new ComparatorByDepth(1));
                this$0.updateRemaining();
                surface.requestRender();
            }
        }

        return Unit.INSTANCE;
    }
}
