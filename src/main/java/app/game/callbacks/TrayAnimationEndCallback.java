/*
 * Completes a tray piece's move once its animation ends. It clears the tray's swap animation,
 * places the piece exactly at its end position, rebuilds and redraws the tray, and then passes the
 * success flag on to an optional follow-up callback.
 */
package app.game.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

public final class TrayAnimationEndCallback implements Function1<Boolean, Unit> {
	public final Tray tray;
	public final Tray.DragPiece holder;
	public final PointF endPos;
	public final Function1<Boolean, Unit> next;

	public TrayAnimationEndCallback(Tray tray, Tray.DragPiece holder, PointF endPos, Function1<Boolean, Unit> next) {
		this.tray = tray;
		this.holder = holder;
		this.endPos = endPos;
		this.next = next;
	}

	@Override
	public final Unit invoke(Boolean successful) {
		Tray tray = this.tray;
		PointF endPos = this.endPos;
		Intrinsics.checkNotNullParameter(tray, "tray");
		Intrinsics.checkNotNullParameter(endPos, "endPos");

		// Clearing swapAnim first means the tray no longer sees a swap in progress when it
		// rebuilds below.
		tray.swapAnim = null;
		PointF floatPos = holder.floatPos;
		// Setting the end position directly leaves the piece on its target whatever the last
		// interpolated frame left behind.
		floatPos.x = endPos.x;
		floatPos.y = endPos.y;

		tray.rebuildVertices();
		GLSurfaceView surface = tray.surface;
		if (surface == null) {
			Intrinsics.throwUninitializedPropertyAccessException("surface");
			throw null;
		} else {
			surface.requestRender();
			Function1 next = this.next;
			// The follow-up runs only after the redraw request and gets the same success flag this
			// callback was given.
			if (next != null) {
				next.invoke(successful);
			}

			return Unit.INSTANCE;
		}
	}
}
