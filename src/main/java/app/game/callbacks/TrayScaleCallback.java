package app.game.callbacks;

import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

/**
 * Per-frame step that moves scrollOffset from startValue toward endPos.r by t and redraws.
 */
public final class TrayScaleCallback implements K4.l_2 {
	public final Tray tray;
	public final L4.r_2 endPos;
	public final float startValue;

	public TrayScaleCallback(Tray tray, L4.r_2 endPos, float startValue) {
		this.tray = tray;
		this.endPos = endPos;
		this.startValue = startValue;
	}

	@Override
	public final Object i(Object value) {
		float t = (Float) value;
		int ANIMATION_MODE = Tray.ANIMATION_MODE;
		Tray tray = this.tray;
		L4.r_2 endPos = this.endPos;
		L4.k_2.e(tray, "this$0");
		L4.k_2.e(endPos, "$end_pos");
		tray.scrollOffset = B.e_2.d(endPos.r, startValue, t, startValue);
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
