/*
 * Drives one frame of a tray scroll animation by setting the scroll offset for the given progress
 * and then rebuilding and redrawing the tray.
 */
package app.game.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

/**
 * Per-frame step that moves scrollOffset from startValue toward endOffset.element by t and redraws.
 */
public final class TrayScrollCallback implements Function1<Float, Unit> {
	public final Tray tray;
	public final Ref.FloatRef endOffset;
	public final float startValue;

	public TrayScrollCallback(Tray tray, Ref.FloatRef endOffset, float startValue) {
		this.tray = tray;
		this.endOffset = endOffset;
		this.startValue = startValue;
	}

	@Override
	public final Unit invoke(Float value) {
		float t = value;
		Tray tray = this.tray;
		Ref.FloatRef endOffset = this.endOffset;
		Intrinsics.checkNotNullParameter(tray, "tray");
		Intrinsics.checkNotNullParameter(endOffset, "endOffset");
		// The target is read from the FloatRef on every frame, so changing its element during the
		// animation redirects the remaining frames while the start stays fixed; for example, with
		// start 0, target 300 and t 0.5 the offset is 150.
		tray.scrollOffset = (endOffset.element - startValue) * t + startValue;
		tray.rebuildVertices();

		GLSurfaceView surface = tray.surface;
		if (surface == null) {
			Intrinsics.throwUninitializedPropertyAccessException("surface");
			throw null;
		} else {
			surface.requestRender();
			return Unit.INSTANCE;
		}
	}
}
