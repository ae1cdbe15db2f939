package app.game.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

/**
 * Per-frame step that moves scrollOffset from startValue toward endPos.element by t and redraws.
 */
public final class TrayScaleCallback implements Function1<Float, Unit> {
	public final Tray tray;
	public final Ref.FloatRef endPos;
	public final float startValue;

	public TrayScaleCallback(Tray tray, Ref.FloatRef endPos, float startValue) {
		this.tray = tray;
		this.endPos = endPos;
		this.startValue = startValue;
	}

	@Override
	public final Unit invoke(Float value) {
		float t = (Float) value;
		int ANIMATION_MODE = Tray.INITIAL_INDEX;
		Tray tray = this.tray;
		Ref.FloatRef endPos = this.endPos;
		Intrinsics.checkNotNullParameter(tray, "this$0");
		Intrinsics.checkNotNullParameter(endPos, "$end_pos");
		tray.scrollOffset = (endPos.element - startValue) * t + startValue;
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
