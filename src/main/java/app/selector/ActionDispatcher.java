/*
 * Runs one of three actions from a single callback method i, picked by the kind fixed at
 * construction. Kind 0 passes a Tag to GameFragment.onTagSelected. Kind 1 stores the pack preview
 * state on a GameFragment and then launches a game. Any other kind finishes a piece gesture on a
 * GameBoardView. Each branch casts target without checking it, so target must have the type its
 * kind expects or a ClassCastException follows. Every branch returns i_2.a.
 */
package app.selector;

import android.opengl.GLSurfaceView;

import app.game.callbacks.GestureState;
import app.packs.DialogHelper;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.db.entities.Tag;
import K4.l_2;
import L4.k_2;
import launcher.GameLauncher;
import pieces.Piece;
import x4.i_2;

public final class ActionDispatcher implements l_2 {

    /**
     * Chooses the branch in i: 0 and 1 are fixed, and every other value falls through to the board
     * branch.
     */
    public final int kind;
    /**
     * Holds a GameFragment for kinds 0 and 1 and a GameBoardView for all other kinds.
     */
    public final Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object i(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    Tag tag = (Tag) obj;
                    GameFragment owner = (GameFragment) this.target;
                    k_2.e(owner, "this$0");
                    k_2.e(tag, "tag");
                    owner.onTagSelected(tag);
                    return i_2.a;
                }
            case 1:
                {
                    DownloadModels.GameData gameData = (DownloadModels.GameData) obj;
                    GameFragment owner = (GameFragment) this.target;
                    k_2.e(owner, "this$0");
                    k_2.e(gameData, "gameData");
                    DialogHelper packPreview = owner.packPreview;
                    // The preview state is stored before the launch, or null when no preview
                    // exists, and it is stored even when gameLauncher is null.
                    owner.savedPreviewState = packPreview != null ? packPreview.getState() : null;
                    GameLauncher gameLauncher = owner.gameLauncher;
                    if (gameLauncher != null) {
                        gameLauncher.launch(gameData);
                    }
                    return i_2.a;
                }
            default:
                {
                    ((Boolean) obj).getClass();
                    GameBoardView board = (GameBoardView) this.target;
                    k_2.e(board, "this$0");
                    GestureState gestureState = board.gestureState;
                    if (gestureState != null) {
                        Piece piece = board.selectedPiece;
                        // The angle is 90 only for a selected piece with orientation 1, and 0
                        // otherwise, including when nothing is selected.
                        gestureState.angle = piece != null && piece.orientation == 1 ? 90.0F : 0.0F;
                    }
                    if (gestureState != null) {
                        gestureState.apply();
                    }
                    // pendingMove is cleared on every path, even when handleDrop takes over.
                    board.pendingMove = null;
                    // When handleDrop returns true, selection and gesture state are left as they
                    // are. Otherwise the piece is either snapped or released.
                    if (!board.handleDrop(board.selectedPiece)) {
                        boolean snapped = board.canSnap(board.selectedPiece);
                        GLSurfaceView surfaceView = board.surfaceView;
                        if (snapped) {
                            Piece piece = board.selectedPiece;
                            if (piece != null) {
                                piece.placed = true;
                            }
                            // With animateSnap set, the selection is kept and finishMove(false,
                            // null) takes over. Without it, the selection is dropped and a render
                            // is requested directly.
                            if (board.animateSnap) {
                                board.refreshPieces();
                                board.finishMove(false, null);
                            } else {
                                board.selectedPiece = null;
                                board.gestureState = null;
                                board.refreshPieces();
                                surfaceView.requestRender();
                            }
                        } else {
                            // No snap is possible, so the piece is released unplaced and the board
                            // is redrawn.
                            board.selectedPiece = null;
                            board.gestureState = null;
                            board.refreshPieces();
                            surfaceView.requestRender();
                        }
                    }
                    return i_2.a;
                }
        }
    }
}
