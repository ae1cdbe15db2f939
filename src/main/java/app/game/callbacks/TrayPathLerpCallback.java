package app.game.callbacks;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

/**
 * Per-frame step of the drag-piece path animation: moves floatPos between startPos and endPos by t
 * and redraws.
 */
public final class TrayPathLerpCallback implements K4.l_2 {
	public final Tray.DragPiece colorHolder;
	public final PointF endPos;
	public final PointF startPos;
	public final Tray tray;

	public TrayPathLerpCallback(Tray.DragPiece colorHolder, PointF endPos, PointF startPos, Tray tray) {
		this.colorHolder = colorHolder;
		this.endPos = endPos;
		this.startPos = startPos;
		this.tray = tray;
	}

	@Override
	public final Object i(Object value) {
		float t = (Float) value;
		int ANIMATION_MODE = Tray.ANIMATION_MODE;
		PointF endPos = this.endPos;
		PointF startPos = this.startPos;
		Tray tray = this.tray;
		L4.k_2.e(endPos, "$endPos");
		L4.k_2.e(startPos, "$startPos");
		L4.k_2.e(tray, "this$0");

		PointF floatPos = colorHolder.floatPos;
		// The B.e_2.d arguments run end, start, t, start.
		floatPos.x = B.e_2.d(endPos.x, startPos.x, t, startPos.x);
		floatPos.y = B.e_2.d(endPos.y, startPos.y, t, startPos.y);

		tray.rebuildVertices();
		GLSurfaceView surface = tray.surface;
		if (surface == null) {
			L4.k_2.i("surface");
			throw null;
		} else {
			surface.requestRender();
			return x4.i_2.a;
		}
	}
}
