/*
 * Serves as two different callbacks, chosen by kind. Kind 0 finishes a tray scroll animation by
 * fixing the scroll offset at its end value; every other kind forwards a progress value to a
 * progress bar on the UI thread.
 */
package app.game.callbacks;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.view.LinearProgress;

import app.callbacks.UiValueTask;

public final class TrayCallback implements K4.l_2 {
	public final int kind;
	public final KeyEvent.Callback target;
	public final Object extra;

	public TrayCallback(KeyEvent.Callback target, Object extra, int kind) {
		this.kind = kind;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public final Object i(Object value) {
		Object extraValue = extra;
		KeyEvent.Callback target = this.target;

		switch (kind) {
			case 0: {
				((Boolean) value).booleanValue();
				int ANIMATION_MODE = Tray.ANIMATION_MODE;
				Tray tray = (Tray) target;
				L4.k_2.e(tray, "this$0");
				L4.r_2 endOffset = (L4.r_2) extraValue;

				tray.scrollAnim = null;
				// The final offset is clamped before the vertices are rebuilt, so the tray never
				// draws beyond its scroll range.
				tray.scrollOffset = endOffset.r;
				tray.clampScroll();

				tray.rebuildVertices();
				GLSurfaceView surface = tray.surface;
				if (surface == null) {
					L4.k_2.i("surface");
					throw null;
				}

				surface.requestRender();
				return x4.i_2.a;
			}
			default: {
				// Progress arrives as a Float and is posted with runOnUiThread, so it can be sent
				// from any thread.
				float progress = (Float) value;
				((Activity) target).runOnUiThread(new UiValueTask((LinearProgress) extraValue, progress, 2));
				return x4.i_2.a;
			}
		}
	}
}
