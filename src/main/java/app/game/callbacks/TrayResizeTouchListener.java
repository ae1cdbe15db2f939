/*
 * Lets the user resize the tray by dragging a handle horizontally. A press highlights the first
 * button and records the raw x position. Each move changes the layout width by the distance
 * dragged, kept within a minimum and maximum. On release the width snaps to a whole number of
 * piece columns and the resize callback runs again. The anchorOffset field carries the last x
 * between events, and -1 marks that no drag is active.
 */
package app.game.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

public final class TrayResizeTouchListener implements View.OnTouchListener {
	public final ViewGroup buttonContainer;
	public final Tray tray;

	public TrayResizeTouchListener(ViewGroup buttonContainer, Tray tray) {
		this.buttonContainer = buttonContainer;
		this.tray = tray;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motion) {
		ViewGroup buttonContainer = this.buttonContainer;
		Tray tray = this.tray;
		Intrinsics.checkNotNullParameter(buttonContainer, "buttonContainer");
		Intrinsics.checkNotNullParameter(tray, "tray");

		View child;
		int[] colors;
		if (motion.getActionMasked() == MotionEvent.ACTION_DOWN) {
			child = buttonContainer.getChildAt(0);
			if (child != null) {
				Drawable bg = child.getBackground();
				if (bg != null) {
					colors = new int[] { android.R.attr.state_pressed };
					bg.setState(colors);
				}
			}

			// Raw screen coordinates are used because the view moves while it is being resized.
			tray.anchorOffset = motion.getRawX();
		} else {
			float density = tray.density;
			if (motion.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float anchor = tray.anchorOffset;
				float desiredDelta = 0.0F;
				// A negative anchor means no press was recorded, so the move leaves the width
				// unchanged.
				if (anchor >= 0.0F) {
					// Dragging left widens the tray: with an anchor of 500 and the finger at 480,
					// the width grows by 20.
					desiredDelta = anchor - motion.getRawX();
				}

				float newW = (float) tray.getLayoutParams().width + desiredDelta;
				// The width is kept at least trayHeight and at most spare, both scaled by density;
				// if the minimum is larger than the maximum, the maximum wins.
				float minW = Math.max(tray.trayHeight * density, newW);
				float newW2 = Math.min(tray.spare * density, minW);
				tray.getLayoutParams().width = (int) newW2;
				Function0<Unit> onResize = tray.onResize;
				if (onResize != null) {
					onResize.invoke();
				}

				// Re-anchoring on each move makes every delta relative to the previous event, not
				// to the press.
				tray.anchorOffset = motion.getRawX();
			} else if (motion.getActionMasked() == MotionEvent.ACTION_UP) {
				tray.anchorOffset = -1.0F;

				View child2 = buttonContainer.getChildAt(0);
				if (child2 != null) {
					Drawable bg = child2.getBackground();
					if (bg != null) {
						bg.setState(new int[]{0});
					}
				}

				int width = tray.getLayoutParams().width;
				Rect viewport = tray.viewport;
				if (viewport == null) {
					Intrinsics.throwUninitializedPropertyAccessException("viewport");
					throw null;
				}
				// excess is the part of the layout width outside the viewport, which is added back
				// after snapping.
				int excess = width - viewport.width();
				Rect currentViewport = tray.viewport;
				if (currentViewport == null) {
					Intrinsics.throwUninitializedPropertyAccessException("viewport");
					throw null;
				}

				// snap the width to a whole number of piece columns
				float viewportWidth = (float) currentViewport.width();
				float pieceWidth = tray.pieceSize * density;
				float padding = tray.COLS_PAD * density;
				float cols = Math.max(1, Math.round(viewportWidth / (pieceWidth + padding)));
				// For example, with density 1, pieceSize 100, COLS_PAD 10, a viewport of 350 and a
				// layout of 400: excess is 50, 350 / 110 rounds to 3 columns, and the width
				// becomes 110 * 3 + 10 + 50 = 390.
				float finalW = (tray.pieceSize * density + padding) * cols + padding + excess;
				tray.getLayoutParams().width = (int) finalW;
				Function0<Unit> onResize = tray.onResize;
				if (onResize != null) {
					onResize.invoke();
				}

				tray.performClick();
			}
		}

		// Returning true consumes every event, so the handle keeps receiving the whole gesture.
		return true;
	}
}
