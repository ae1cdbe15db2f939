/*
 * Finishes removing a piece from the tray once its bounce animation ends: it drops the item,
 * clears the gap and scrolls back into range.
 */
package app.game.callbacks;

import L4.w;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

import java.util.Collection;

public final class TrayRemoveCallback implements K4.l_2 {
	public final Tray tray;
	public final Tray.PlacedPiece item;

	public TrayRemoveCallback(Tray tray, Tray.PlacedPiece item) {
		this.tray = tray;
		this.item = item;
	}

	@Override
	public final Object i(Object value) {
		((Boolean) value).booleanValue();
		int ANIMATION_MODE = Tray.ANIMATION_MODE;
		Tray tray = this.tray;

		tray.bounceAnim = null;
		Collection pieces = tray.pieces;
		// a read-only Kotlin collection cannot be modified
		if (pieces instanceof M4.a_2 && !(pieces instanceof M4.b_2)) {
			w.c(pieces, "kotlin.collections.MutableCollection");
			throw null;
		}
		// The list is now one shorter, so the scroll offset is clamped before the vertices are
		// rebuilt from it.
		pieces.remove(this.item);
		tray.gap = null;
		tray.clampScroll();
		tray.rebuildVertices();
		tray.animateScroll();
		return x4.i_2.a;
	}
}
