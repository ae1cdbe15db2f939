/*
 * Animates a dragged group's offset: each Float step t sets the drag offset to the stored delta
 * scaled by t and requests a redraw.
 */
package app.game.callbacks;

import app.functional.Callback;
import app.util.Strings;
import app.util.Unit;

import android.graphics.PointF;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

public final class ScaleDeltaCallback implements Callback {

    public final GameBoardView view;
    public final PointF delta;


    public ScaleDeltaCallback(GameBoardView gameBoardView, PointF pointF) {
        this.view = gameBoardView;
        this.delta = pointF;
    }

    @Override
    public final Object invoke(Object input) {
        float t = (float)(Float)input;
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter((Object)this$0, "this$0");
        PointF $delta = this.delta;
        Strings.checkNotNullParameter((Object)$delta, "$delta");
        GestureState ds = this$0.dragState;
        // Each call overwrites the offset rather than adding to it: for a delta of (40, -20) and t
        // = 0.5 the offset becomes (20, -10). With no drag state or offset nothing moves, but the
        // redraw is still requested.
        if (ds != null) {
            PointF offset = ds.dragOffset;
            if (offset != null) {
                offset.x = $delta.x * t;
            }
        }

        if (ds != null) {
            PointF offset = ds.dragOffset;
            if (offset != null) {
                offset.y = $delta.y * t;
            }
        }

        this$0.surface.requestRender();
        return Unit.INSTANCE;
    }
}
