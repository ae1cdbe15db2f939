/*
 * Ends a pan animation by clearing it, setting the pan to the stored position and the zoom to 1,
 * and optionally resetting the camera. It then rebuilds both transform matrices and requests a
 * redraw.
 */
package app.game.callbacks;

import app.functional.Callback;
import app.util.Strings;
import app.util.Unit;

import android.graphics.PointF;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;

public final class ResetCallback implements Callback {

    public final GameBoardView view;
    public final PointF position;
    public final boolean resetCamera;

    public ResetCallback(GameBoardView gameBoardView, PointF $position, boolean reset_camera) {
        this.view = gameBoardView;
        this.position = $position;
        this.resetCamera = reset_camera;
    }
    @Override
    public final Object invoke(Object input) {
        ((Boolean) input).getClass();
        GameBoardView this$0 = this.view;
        Strings.checkNotNullParameter((Object)this$0, "this$0");
        PointF $position = this.position;
        this$0.panAnimation = null;
        PointF pan = this$0.pan;
        pan.x = $position.x;
        pan.y = $position.y;
        this$0.zoom = 1.0F;
        // When resetCamera is set, new zero PointFs replace pan and panOffset, discarding the
        // position copied just above.
        if (this.resetCamera) {
            this$0.pan = new PointF();
            this$0.panOffset = new PointF();
        }

        // Runs after pan and zoom are settled, including the reset case.
        this$0.updateMatrices();
        this$0.updateInverse();
        this$0.surface.requestRender();
        return Unit.INSTANCE;
    }
}
