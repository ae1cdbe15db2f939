/*
 * Bundles five unrelated deferred actions in one Runnable. run() picks one by the kind given at
 * construction and casts target to the type that branch needs. Kind 0 resets the game board and
 * rebuilds its tray, 1 fires the tray's resize action, 2 cancels an animation, and 3 calls a
 * static method on an activity while ignoring two known exception messages. Any other value
 * detaches the gallery fragment's list adapter and first decoration. A kind paired with the wrong
 * target type fails with ClassCastException.
 */
package app.game.callbacks;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.ui.SelectorBinding;
import app.preloader.GlTextureSet;
import app.selector.GalleryFragment;
import app.support.AnimationRunner;
import gl.texture.TextureLoader;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.db.entities.Save;
import puzzle.support.PuzzleUtils;

import java.util.ArrayList;

public final class ScreenCleanupTask implements Runnable {
    public final Object target;
    public final int kind;

    /**
     * Matching kind and target is the caller's job: 0 needs a GameRenderer, 1 a Tray, 2 an
     * AnimationRunner.Cancelable, 3 a d.h_2, and every other value a GalleryFragment.
     */
    public ScreenCleanupTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                GameRenderer gameRenderer = (GameRenderer) obj;
                L4.k_2.e(gameRenderer, "this$0");
                GameBoardView gameBoardView = gameRenderer.gameField;
                if (gameBoardView == null) {
                    L4.k_2.i("gameField");
                    throw null;
                }
                GlTextureSet glTextureSet = gameBoardView.boardMesh;
                // The old GL texture is deleted before the bitmap is uploaded again. The new
                // texture id and the adapted size are written back into the shared texture set.
                GLES20.glDeleteTextures(1, new int[]{glTextureSet.textureId}, 0);
                TextureLoader.TextureResult loadTexture = TextureLoader.loadTexture(glTextureSet.gameData.bitmap);
                glTextureSet.textureId = loadTexture.location;
                glTextureSet.gameData.adaptedSize = loadTexture.adaptedSize;
                DownloadModels.GameData gameData = glTextureSet.gameData;
                // After upload the bitmap is recycled, so from here on its pixels live only in the
                // texture.
                gameData.bitmap.recycle();
                gameBoardView.solved = false;
                PointF pointF = gameBoardView.panOffset;
                Rect rect = gameBoardView.viewport;
                L4.k_2.b(rect);
                // panOffset centres the viewport in the view: a viewport centred at x=540 in a
                // view 800 wide gives panOffset.x = 540 - 400 = 140.
                pointF.x = rect.exactCenterX() - (gameBoardView.viewWidth / 2.0f);
                L4.k_2.b(rect);
                pointF.y = rect.exactCenterY() - (gameBoardView.viewHeight / 2.0f);
                if (gameBoardView.isStandardAspect()) {
                    // Standard-aspect boards shift further left by half the viewport width less
                    // half a scaled piece width. With viewport width 1000, pieceSize.x 100 and
                    // unitScale 2, width = -100 and width2 = 500 - 100 = 400, so panOffset.x drops
                    // by 400.
                    float width = -gameBoardView.gameData.pieceSize.x / 2 * gameBoardView.unitScale;
                    L4.k_2.b(rect);
                    float width2 = (rect.width() / 2) + width;
                    float f = pointF.x;
                    pointF.x = f - width2;
                }
                // Zoom and pan go back to neutral before the matrices, inverse and remaining count
                // are recomputed, so those updates see the reset values.
                gameBoardView.zoom = 1.0f;
                PointF pointF2 = gameBoardView.pan;
                pointF2.x = 0.0f;
                pointF2.y = 0.0f;
                gameBoardView.setGridVisible(false);
                gameBoardView.updateMatrices();
                gameBoardView.updateInverse();
                gameBoardView.updateRemaining();
                DownloadModels.GameData gameData2 = gameRenderer.gameData;
                // The tray comes from buildTray (difficulty, rotate flag, null third argument)
                // unless the save has no progress and completed is exactly 1.0f. Only in that case
                // does the board supply the pieces through createTrayPieces.
                if (gameData2.save.getProgress() != null || gameData2.save.getCompleted() != 1.0f) {
                    ArrayList arrayList = new ArrayList();
                    for (Save.Companion.ProgressV1.TrayPiece trayPiece : (ArrayList<Save.Companion.ProgressV1.TrayPiece>) PuzzleUtils.buildTray(gameData2.save.getDiff(), gameData2.save.getRotate(), null)) {
                        arrayList.add(trayPiece);
                    }
                    gameRenderer.tray.setState(arrayList);
                } else {
                    GameBoardView gameBoardView2 = gameRenderer.gameField;
                    if (gameBoardView2 != null) {
                        gameRenderer.tray.setState(gameBoardView2.createTrayPieces());
                    } else {
                        L4.k_2.i("gameField");
                        throw null;
                    }
                }
                gameRenderer.surface.requestRender();
                return;
            case 1:
                Tray tray = (Tray) obj;
                L4.k_2.e(tray, "this$0");
                K4.a_2<x4.i_2> action = tray.onResize;
                if (action != null) {
                    action.a();
                    return;
                }
                return;
            case 2:
                AnimationRunner.Cancelable cancelable = (AnimationRunner.Cancelable) obj;
                L4.k_2.e(cancelable, "this$0");
                cancelable.animator.cancel();
                return;
            case 3:
                d.h_2 activity = (d.h_2) obj;
                L4.k_2.e(activity, "this$0");
                // Kind 3 returns quietly only when the exception message passes the L4.k_2.a check
                // against the fixed text shown. Any other IllegalStateException or
                // NullPointerException is rethrown.
                try {
                    d.h_2.s(activity);
                    return;
                } catch (IllegalStateException e) {
                    if (L4.k_2.a(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                } catch (NullPointerException e2) {
                    if (L4.k_2.a(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    }
                    throw e2;
                }
            default:
                // Other kinds clear the recycler's adapter and the fragment's adapter field, then
                // remove only the decoration at index 0 when at least one exists. viewBinding is
                // re-read at each step, and a null at any point ends in a throw.
                GalleryFragment galleryFragment = (GalleryFragment) obj;
                SelectorBinding selectorBinding = galleryFragment.viewBinding;
                if (selectorBinding != null) {
                    selectorBinding.recycler.setAdapter(null);
                    galleryFragment.adapter = null;
                    SelectorBinding selectorBinding2 = galleryFragment.viewBinding;
                    if (selectorBinding2 != null) {
                        if (selectorBinding2.recycler.getItemDecorationCount() > 0) {
                            SelectorBinding selectorBinding3 = galleryFragment.viewBinding;
                            if (selectorBinding3 != null) {
                                selectorBinding3.recycler.removeItemDecorationAt(0);
                                return;
                            } else {
                                L4.k_2.i("viewBinding");
                                throw null;
                            }
                        }
                        return;
                    }
                    L4.k_2.i("viewBinding");
                    throw null;
                }
                L4.k_2.i("viewBinding");
                throw null;
        }
    }
}
