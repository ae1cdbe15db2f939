/*
 * Routes a drag on the game screen between the board and the piece tray; for any kind other than 0
 * it instead wires up a dialog's preferred button. For kind 0, first is the GameRenderer, second
 * is the touch point tested against the tray window and fed to the tray, and third is the point
 * fed to the board's onDrag. A drag inside the tray while the board holds a single-slot group
 * moves that piece into the tray. A drag left of the tray while the board is idle moves the tray's
 * selected piece onto the board as a new dragged group, and otherwise each side simply follows the
 * drag. Each hand-off changes shared selection, gap and mode state, starts a 150 ms animation, and
 * is refused while related animations run.
 */
package app.game.callbacks;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;

import app.callbacks.GameUiCallback;
import app.callbacks.ResponseDispatcher;
import app.callbacks.ResultDispatcher;
import app.common.PackConverter;
import app.common.ViewUtils;
import app.home.rows.ActionClickListener;
import app.packs.DialogHelper;
import app.pieces.Piece;
import app.sorting.ComparatorByDepth;
import app.support.AnimationRunner;
import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.managers.DownloadModels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TouchHandlerTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    /**
     * Argument order differs by kind: kind 0 reads (GameRenderer, tray point, board point), while
     * the dialog kind reads (view to show, DialogHelper, Activity).
     */
    public TouchHandlerTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (this.kind) {
            case 0:
                GameRenderer gameRenderer = (GameRenderer) obj3;
                L4.k_2.e(gameRenderer, "this$0");
                PointF pointF = (PointF) obj2;
                PointF pointF2 = (PointF) obj;
                // Nothing happens at all until the renderer has a game board.
                if (gameRenderer.gameField != null) {
                    Tray tray = gameRenderer.tray;
                    Rect activeWindow = tray.getActiveWindow();
                    ArrayList arrayList = tray.pieces;
                    if (activeWindow != null && activeWindow.contains((int) pointF.x, (int) pointF.y)) {
                        GameBoardView gameBoardView = gameRenderer.gameField;
                        if (gameBoardView == null) {
                            L4.k_2.i("gameField");
                            throw null;
                        }
                        // Inside the tray window both sides receive the drag first. The hand-off
                        // below runs only when no tray snap, swap or bounce animation is active.
                        gameBoardView.onDrag(pointF2);
                        tray.onDrag(pointF);
                        if (tray.snapAnim == null && tray.swapAnim == null && tray.bounceAnim == null) {
                            GameBoardView gameBoardView2 = gameRenderer.gameField;
                            if (gameBoardView2 == null) {
                                L4.k_2.i("gameField");
                                throw null;
                            }
                            Piece selectedGroup = gameBoardView2.selectedGroup;
                            Tray.PlacedPiece placedPiece;
                            // Only a selected group of exactly one slot can go back into the tray.
                            // It is dropped from the board's groups and selection, and its first
                            // slot index and orientation become the tray piece; multi-slot groups
                            // stay on the board.
                            if (selectedGroup != null && selectedGroup.slotCount == 1) {
                                gameBoardView2.selectedGroup = null;
                                gameBoardView2.dragState = null;
                                gameBoardView2.groups.remove(selectedGroup);
                                gameBoardView2.updateRemaining();
                                gameBoardView2.moved = false;
                                gameBoardView2.dragged = false;
                                int intValue = ((Number) selectedGroup.slots.get(0)).intValue();
                                int orient = selectedGroup.orient;
                                placedPiece = new Tray.PlacedPiece(intValue, orient);
                            } else {
                                placedPiece = null;
                            }
                            if (placedPiece != null) {
                                PointF pointF5 = new PointF(pointF.x, pointF.y);
                                // Auto-scroll and every running tray animation are stopped so none
                                // of them moves pieces while the new one is inserted.
                                tray.cancelAutoScroll();
                                AnimationRunner.Cancelable cancelable = tray.dropAnim;
                                if (cancelable != null) {
                                    cancelable.cancel();
                                }
                                AnimationRunner.Cancelable cancelable2 = tray.scrollAnim;
                                if (cancelable2 != null) {
                                    cancelable2.cancel();
                                }
                                AnimationRunner.Cancelable cancelable3 = tray.snapAnim;
                                if (cancelable3 != null) {
                                    cancelable3.cancel();
                                }
                                AnimationRunner.Cancelable cancelable4 = tray.swapAnim;
                                if (cancelable4 != null) {
                                    cancelable4.cancel();
                                }
                                Rect rect = tray.viewport;
                                if (rect == null) {
                                    L4.k_2.i("viewport");
                                    throw null;
                                }
                                // indexAt takes viewport-local coordinates: a touch at (1000, 300)
                                // with viewport left 900 and top 100 becomes (100, 200).
                                int indexAt = tray.indexAt(new PointF(pointF5.x - rect.left, pointF5.y - rect.top), true);
                                // The piece is inserted at that index and becomes the selected,
                                // dragged entry. A gap of width 0 is opened at the same index
                                // before the 150 ms snap animation starts.
                                arrayList.add(indexAt, new Tray.PlacedPiece(placedPiece.piece, placedPiece.orient));
                                tray.selectedPos = indexAt;
                                tray.dragging = new Tray.DragPiece(placedPiece, indexAt, pointF5);
                                tray.gap = new Tray.Gap(0.0f, tray.selectedPos);
                                GLSurfaceView gLSurfaceView2 = tray.surface;
                                if (gLSurfaceView2 == null) {
                                    L4.k_2.i("surface");
                                    throw null;
                                }
                                tray.snapAnim = AnimationRunner.start(gLSurfaceView2, 150L, new ResultDispatcher(1, tray), new ResponseDispatcher(1, tray), AnimationRunner.Interpolation.LINEAR);
                            }
                        }
                    } else {
                        // Outside the tray window, a piece can leave the tray only while the tray
                        // has a selection and the board has no selected group and no snap, return
                        // or move animation.
                        if (tray.getSelectedPos() != -1) {
                            GameBoardView gameBoardView = gameRenderer.gameField;
                            if (gameBoardView == null) {
                                L4.k_2.i("gameField");
                                throw null;
                            }
                            if (gameBoardView.selectedGroup == null && gameBoardView.snapAnimation == null && gameBoardView.returnAnimation == null && gameBoardView.moveAnimation == null) {
                                float x = pointF.x;
                                Rect activeWindow2 = tray.getActiveWindow();
                                // The drag must cross left of the tray window's left edge. With no
                                // window the edge is taken as 0, so only negative x passes.
                                if (x < (activeWindow2 != null ? activeWindow2.left : 0)) {
                                    Tray.PlacedPiece placedPiece2;
                                    // Removal also needs the tray free of bounce, snap and swap
                                    // animations. If it is refused, placedPiece2 stays null and
                                    // the method returns without passing the drag to either side.
                                    if (tray.selectedPos != -1 && tray.bounceAnim == null && tray.snapAnim == null && tray.swapAnim == null) {
                                        tray.cancelAutoScroll();
                                        tray.dragging = null;
                                        tray.swapTarget = null;
                                        tray.touchAnchor = null;
                                        int i = tray.selectedPos;
                                        // The selected position is bounds-checked, so an
                                        // out-of-range index yields no piece instead of an
                                        // exception; the bounce animation still runs.
                                        Tray.PlacedPiece placedPiece = (i < 0 || i >= arrayList.size()) ? null : (Tray.PlacedPiece) arrayList.get(tray.selectedPos);
                                        int i2 = tray.selectedPos;
                                        // The gap left behind is one slot wide, spacing plus
                                        // density times pieceSize: spacing 8, density 2 and
                                        // pieceSize 40 give 88. Selection, last scroll and drag
                                        // delta are then cleared.
                                        tray.gap = new Tray.Gap(tray.spacing + (tray.density * tray.pieceSize), i2);
                                        tray.selectedPos = -1;
                                        tray.lastScroll = 0.0f;
                                        tray.dragDelta = 0.0f;
                                        GLSurfaceView gLSurfaceView = tray.surface;
                                        if (gLSurfaceView == null) {
                                            L4.k_2.i("surface");
                                            throw null;
                                        }
                                        // TrayRemoveCallback receives both the tray and the
                                        // removed piece for the 150 ms bounce animation.
                                        tray.bounceAnim = AnimationRunner.start(gLSurfaceView, 150L, new GameUiCallback(1, tray), new TrayRemoveCallback(tray, placedPiece), AnimationRunner.Interpolation.LINEAR);
                                        // A copy of the removed piece is what goes onto the board.
                                        placedPiece2 = placedPiece != null ? new Tray.PlacedPiece(placedPiece.piece, placedPiece.orient) : null;
                                    } else {
                                        placedPiece2 = null;
                                    }
                                    if (placedPiece2 != null) {
                                        GameBoardView gameBoardView3 = gameRenderer.gameField;
                                        if (gameBoardView3 == null) {
                                            L4.k_2.i("gameField");
                                            throw null;
                                        }
                                        int i3 = placedPiece2.piece;
                                        List slots = PackConverter.toSlots(i3);
                                        PointF pointF3 = new PointF();
                                        int i4 = placedPiece2.orient;
                                        DownloadModels.GameData gameData = gameBoardView3.gameData;
                                        // The new Piece starts from the slots PackConverter gives
                                        // for this piece index and the tray orientation, with a
                                        // zero offset that is replaced below.
                                        Piece piece = new Piece(slots, pointF3, i4, gameData);
                                        PointF screenToBoard = gameBoardView3.screenToBoard(pointF);
                                        DownloadModels.PieceLayout pieceLayout = gameData.layout;
                                        Object obj4 = pieceLayout.slots.get(i3);
                                        L4.k_2.d(obj4, "get(...)");
                                        DownloadModels.PieceLayout.PieceSlot pieceSlot = (DownloadModels.PieceLayout.PieceSlot) obj4;
                                        Object obj5 = pieceLayout.shapes.get(pieceSlot.shapeIndex);
                                        L4.k_2.d(obj5, "get(...)");
                                        DownloadModels.PieceLayout.PieceShape pieceShape = (DownloadModels.PieceLayout.PieceShape) obj5;
                                        // The offset places the piece's shape centre on the touch
                                        // point relative to its first slot's layout position.
                                        // Board point (500, 300), a 120x100 shape and first slot
                                        // at (200, 100) give offset (500 - 60 - 200, 300 - 50 -
                                        // 100) = (240, 150).
                                        screenToBoard.x -= pieceShape.width / 2.0f;
                                        screenToBoard.y -= pieceShape.height / 2.0f;
                                        int intValue = ((Number) slots.get(0)).intValue();
                                        ArrayList<DownloadModels.PieceLayout.PieceSlot> arrayList2 = pieceLayout.slots;
                                        PointF pointF4 = new PointF(arrayList2.get(intValue).x, arrayList2.get(intValue).y);
                                        piece.offset = new PointF(screenToBoard.x - pointF4.x, screenToBoard.y - pointF4.y);
                                        ArrayList arrayList3 = gameBoardView3.groups;
                                        // The piece becomes the selected, dragged group, and
                                        // groups are re-sorted with ComparatorByDepth(1) after the
                                        // add. Setting mode to GROUP makes later drags reach the
                                        // board's onDrag.
                                        arrayList3.add(piece);
                                        gameBoardView3.selectedGroup = piece;
                                        gameBoardView3.dragState = new GestureState(piece);
                                        Collections.sort(arrayList3, new ComparatorByDepth(1));
                                        gameBoardView3.updateRemaining();
                                        gameBoardView3.moved = false;
                                        gameBoardView3.dragged = false;
                                        gameBoardView3.surface.requestRender();
                                        gameRenderer.mode = GameRenderer.Mode.GROUP;
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                        // In the normal case the tray follows the drag while it has a selection,
                        // and the board follows only in GROUP mode.
                        if (tray.getSelectedPos() != -1) {
                            tray.onDrag(pointF);
                        }
                        if (gameRenderer.mode == GameRenderer.Mode.GROUP) {
                            GameBoardView gameBoardView2 = gameRenderer.gameField;
                            if (gameBoardView2 == null) {
                                L4.k_2.i("gameField");
                                throw null;
                            }
                            gameBoardView2.onDrag(pointF2);
                        }
                    }
                }
                return;
            default:
                DialogHelper dialogHelper = (DialogHelper) obj2;
                L4.k_2.e(dialogHelper, "this$0");
                Activity activity = (Activity) obj;
                // The dialog kind shows the view and points the helper's preferred button at an
                // ActionClickListener built from the activity, variant 1 and the helper. It then
                // turns off long clicks on that button and refreshes the helper.
                ViewUtils.setVisible((View) obj3, true);
                View findViewById = dialogHelper.getView().findViewById(R.id.preferred);
                findViewById.setOnClickListener(new ActionClickListener(activity, 1, dialogHelper));
                findViewById.setLongClickable(false);
                dialogHelper.refresh();
                return;
        }
    }
}
