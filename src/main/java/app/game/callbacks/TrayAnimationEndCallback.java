package app.game.callbacks;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

/**
 * End of a drag-piece move: clears swapAnim, sets floatPos exactly to endPos whatever the last
 * frame gave, redraws, then passes the result on to next.
 */
public final class TrayAnimationEndCallback implements K4.l_2 {
	public final Tray tray;
	public final Tray.DragPiece holder;
	public final PointF endPos;
	public final K4.l_2 next;

	public TrayAnimationEndCallback(Tray tray, Tray.DragPiece holder, PointF endPos, K4.l_2 next) {
		this.tray = tray;
		this.holder = holder;
		this.endPos = endPos;
		this.next = next;
	}

	@Override
	public final Object i(Object value) {
		Boolean successful = (Boolean) value;
		successful.booleanValue();
		int ANIMATION_MODE = Tray.ANIMATION_MODE;
		Tray tray = this.tray;
		PointF endPos = this.endPos;
		L4.k_2.e(tray, "this$0");
		L4.k_2.e(endPos, "$endPos");

		tray.swapAnim = null;
		PointF floatPos = holder.floatPos;
		floatPos.x = endPos.x;
		floatPos.y = endPos.y;

		tray.rebuildVertices();
		GLSurfaceView surface = tray.surface;
		if (surface == null) {
			L4.k_2.i("surface");
			throw null;
		} else {
			surface.requestRender();
			K4.l_2 next = this.next;
			if (next != null) {
				// next is called only after the redraw request, with the same success flag.
				next.i(successful);
			}

			return x4.i_2.a;
		}
	}
}
