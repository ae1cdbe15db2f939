/*
 * Moves a dragged tray piece along a straight line for one animation step. Each call takes a
 * progress t, sets the piece's floating position between its start and end points, and then
 * rebuilds and redraws the tray.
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

/**
 * The start and end points are captured once, so every step interpolates between the same two
 * positions.
 */
public final class TrayPathLerpCallback implements Function1<Float, Unit> {
	public final Tray.DragPiece piece;
	public final PointF endPos;
	public final PointF startPos;
	public final Tray tray;

	public TrayPathLerpCallback(Tray.DragPiece piece, PointF endPos, PointF startPos, Tray tray) {
		this.piece = piece;
		this.endPos = endPos;
		this.startPos = startPos;
		this.tray = tray;
	}

	@Override
	public final Unit invoke(Float value) {
		float t = value;
		PointF endPos = this.endPos;
		PointF startPos = this.startPos;
		Tray tray = this.tray;
		Intrinsics.checkNotNullParameter(endPos, "endPos");
		Intrinsics.checkNotNullParameter(startPos, "startPos");
		Intrinsics.checkNotNullParameter(tray, "tray");

		PointF floatPos = piece.floatPos;
		// Each axis runs (end - start) * t + start.
		floatPos.x = (endPos.x - startPos.x) * t + startPos.x;
		floatPos.y = (endPos.y - startPos.y) * t + startPos.y;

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
