/*
 * Runs one of several unrelated actions, chosen by kind, on an untyped target and argument. Kind 0
 * handles a touch-down on the game screen: a point inside the tray's active window starts tray
 * selection and scrolling, and any other point tries to pick up a piece group on the board. Kinds
 * 1 and 2 forward the argument to their target, and any other kind falls through to the final
 * call.
 */
package app.game.callbacks;

import android.app.job.JobParameters;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.gameScreen.view.game.TraySelectTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;

import anim.Animator;
import puzzle.Piece;
import y4.w;
import y4.w$a;

public final class MultiRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object argument;

	public MultiRunnable(Object target, int kind, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		Object argument = this.argument;
		Object target = this.target;
		switch (this.kind) {
			case 0: {
				// Case 0 needs a GameRenderer target and a PointF argument holding the touch
				// position in pixels.
				GameRenderer renderer = (GameRenderer) target;
				L4.k_2.e(renderer, "this$0");
				PointF pixel = (PointF) argument;
				Tray tray = renderer.tray;
				Rect viewport = tray.getActiveWindow();

				// A null active window sends every touch to the board branch.
				if (viewport != null && viewport.contains((int) pixel.x, (int) pixel.y)) {
					Animator.Handle drop_animation = tray.dropAnim;
					if (drop_animation != null) {
						drop_animation.cancel();
					}
					Animator.Handle scroll_anim = tray.scrollAnim;
					if (scroll_anim != null) {
						scroll_anim.cancel();
					}
					// The anchor and the gesture start are separate copies, so moving one does not
					// move the other.
					tray.touchAnchor = new PointF(pixel.x, pixel.y);
					tray.gestureStart = new PointF(pixel.x, pixel.y);

					Rect trayViewport = tray.viewport;
					if (trayViewport == null) {
						L4.k_2.i("viewport");
						throw null;
					}
					// The index is computed in tray-local coordinates: a touch at (150, 40) in a
					// viewport whose left is 100 and top is 20 gives (50, 20).
					tray.selectedPos = tray.indexAt(
							new PointF(pixel.x - trayViewport.left, pixel.y - trayViewport.top),
							false);

					Animator.Handle bounceAnim = tray.bounceAnim;
					if (bounceAnim != null) {
						bounceAnim.cancel();
					}
					Animator.Handle scrollAnim = tray.scrollAnim;
					if (scrollAnim != null) {
						scrollAnim.cancel();
					}
					tray.cancelAutoScroll();
					// A new timer replaces the one cleared by cancelAutoScroll, so only the newest
					// touch can fire a delayed selection.
					Timer scrollTimer = new Timer();
					tray.scrollTimer = scrollTimer;
					// An index of -1 means no piece was hit, so no delayed selection is scheduled.
					if (tray.selectedPos != -1) {
						PointF touch_anchor = tray.touchAnchor;
						if (touch_anchor != null) {
							try {
								// The selection task runs after 1000 ms unless the timer is
								// cancelled first.
								scrollTimer.schedule(new TraySelectTask(tray, touch_anchor), 1000L);
								x4.i_2 unit = x4.i_2.a;
							} catch (IllegalStateException e) {
								x4.i_2 unit = x4.i_2.a;
							}
						}
					}
					tray.rebuildVertices();
					GLSurfaceView surface = tray.surface;
					if (surface == null) {
						L4.k_2.i("surface");
						throw null;
					}

					surface.requestRender();
				} else {
					GameBoardView field = renderer.gameField;
					if (field != null) {
						// Picking is skipped while a snap, fling or move animation is running, and
						// the touch then pans the board.
						boolean idle = field.snapAnimation == null && field.flingAnimation == null && field.moveAnimation == null;
						Piece piece = null;
						if (idle) {
							PointF world = field.screenToBoard(pixel);
							ArrayList list = field.groups;
							L4.k_2.e(list, "<this>");
							Iterator i = new w<>(list).iterator();

							// walk the groups from the topmost one down to the first hit
							while (true) {
								ListIterator reversed = ((w$a) i).r;
								if (!reversed.hasPrevious()) {
									break;
								}

								Piece candidate = (Piece) reversed.previous();
								if (candidate.hitTest(world) == -1) {
									continue;
								}

								// When snapping is allowed, a locked group still ends the search,
								// so groups beneath it cannot be picked through it.
								if (!field.allowSnap || !candidate.locked) {
									piece = candidate;
								}
								break;
							}

							if (piece != null && (!field.allowSnap || !piece.locked)) {
								field.selectedGroup = piece;
								field.dragState = new DragState(piece);
								// Removing and re-adding the group puts it at the end of the list,
								// which is the first one the reverse walk tests, so it stays on
								// top.
								list.remove(piece);
								list.add(piece);
								field.updateRemaining();
							}
						}

						if (piece != null) {
							renderer.mode = GameRenderer.Mode.GROUP;
							renderer.surface.requestRender();
						} else {
							// With no group picked, the gesture is treated as panning or zooming
							// the board.
							renderer.mode = GameRenderer.Mode.GAME_FIELD;
						}
					}
				}

				return;
			}
			case 1: {
				Q2.o_2 q = (Q2.o_2) target;
				q.a.h(q.c, (List) argument);
				return;
			}
			case 2: {
				int id = JobInfoSchedulerService.r;
				((JobInfoSchedulerService) target).jobFinished((JobParameters) argument, false);
				return;
			}
		}

		((o3.m_2) target).a((Intent) argument);
	}
}
