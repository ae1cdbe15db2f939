/*
 * Per-frame step of a camera animation. The Float progress t blends the pan between the end and
 * start positions and the zoom between 1 and the target scale, then the matrices are rebuilt and a
 * redraw is requested.
 */
package app.game.callbacks;

import app.functional.Callback;
import app.util.MathUtils;
import app.util.Strings;
import app.util.Unit;

import android.graphics.PointF;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

public final class LerpUpdateCallback implements Callback {

    public final GameBoardView view;
    public final PointF endPos;
    public final PointF startPos;
    public final float targetScale;

    public LerpUpdateCallback(GameBoardView gameBoardView, PointF $end_pos, PointF $start_pos, float target_scale) {
        this.view = gameBoardView;
        this.endPos = $end_pos;
        this.startPos = $start_pos;
        this.targetScale = target_scale;
    }
    @Override
    public final Object invoke(Object input) {
        float t = (float)(Float)input;
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter((Object)this$0, "this$0");
        PointF $end_pos = this.endPos;
        Strings.checkNotNullParameter((Object)$end_pos, "$end_pos");
        PointF $start_pos = this.startPos;
        Strings.checkNotNullParameter((Object)$start_pos, "$start_pos");
        // The board's pan PointF is changed in place rather than replaced, so anything holding
        // that object sees the new values.
        PointF pan = this$0.pan;
        pan.x = MathUtils.lerp($end_pos.x, $start_pos.x, t, $start_pos.x);
        pan.y = MathUtils.lerp($end_pos.y, $start_pos.y, t, $start_pos.y);
        this$0.zoom = MathUtils.lerp(1.0F, this.targetScale, t, this.targetScale);
        // Matrices are rebuilt before requestRender, so the frame draws with the new pan and zoom.
        this$0.updateMatrices();
        this$0.surface.requestRender();
        return Unit.INSTANCE;
    }
}
