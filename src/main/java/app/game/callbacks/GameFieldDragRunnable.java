/*
 * Zooms the game board about a touch point and then pans it by however far that point has moved
 * since the last run. The zoom and the pan both update the board's matrices and clamp its pan
 * before a redraw is requested. The run does nothing when there is no board or the board is being
 * dragged.
 */
package app.game.callbacks;

import android.graphics.PointF;

import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;

public final class GameFieldDragRunnable implements Runnable {
	public final GameRenderer gameView;
	public final PointF startPos;
	public final float scale;
	public final GameRenderer.PointerState pointerState;

	public GameFieldDragRunnable(GameRenderer gameView, PointF startPos, float scale, GameRenderer.PointerState pointerState) {
		this.gameView = gameView;
		this.startPos = startPos;
		this.scale = scale;
		this.pointerState = pointerState;
	}

	@Override
	public final void run() {
		GameRenderer gameView = this.gameView;
		PointF startPos = this.startPos;
		GameRenderer.PointerState pointerState = this.pointerState;
		L4.k_2.e(gameView, "this$0");
		L4.k_2.e(pointerState, "this$1");

		GameBoardView field = gameView.gameField;
		if (field != null && !field.dragged) {
			PointF before = field.screenToBoard(startPos);
			// The matrices are refreshed right after the zoom change so that the mapping back to
			// view space below reflects the new zoom.
			field.zoom *= scale;
			field.updateMatrices();

			// keep the touched board point under the finger after zooming
			PointF after = field.toViewSpace(before);
			// Half the view size is added to turn the centred view-space result into screen pixels
			// that can be compared with startPos.
			after.x += (float) field.viewWidth / 2.0F;
			after.y += (float) field.viewHeight / 2.0F;

			// For example, if the board point now lands at x 110 and the finger is at x 100, pan.x
			// is reduced by 10.
			field.pan.x -= after.x - startPos.x;
			field.pan.y -= after.y - startPos.y;

			field.updateMatrices();
			field.updateInverse();
			field.clampPan();

			PointF anchor = pointerState.anchor;
			PointF delta;
			// With no anchor there is no earlier position, so this run only zooms.
			if (anchor != null) {
				delta = new PointF(startPos.x - anchor.x, startPos.y - anchor.y);
				GameBoardView currentField = gameView.gameField;
				if (currentField != null) {
					currentField.pan.x += delta.x;
					currentField.pan.y += delta.y;
					currentField.updateMatrices();
					currentField.updateInverse();
					currentField.clampPan();
					currentField.surface.requestRender();
				} else {
					L4.k_2.i("gameField");
					throw null;
				}
			}

			// Moving the anchor to the current touch makes the next run pan only by the movement
			// made since this one.
			anchor = pointerState.anchor;
			if (anchor != null) {
				anchor.x = startPos.x;
			}

			if (anchor != null) {
				anchor.y = startPos.y;
			}

			gameView.surface.requestRender();
		}
	}
}
