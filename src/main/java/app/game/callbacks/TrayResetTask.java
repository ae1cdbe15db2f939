/*
 * Runs one of two deferred actions selected by kind. Kind 0 restarts a puzzle in place: it clears
 * the board's groups, recentres and unzooms the view, and refills the tray, seeded per difficulty
 * for gallery downloads. Any other kind re-lays out the tray and redraws it. target must be a
 * GameRenderer for kind 0 and a Tray otherwise.
 */
package app.game.callbacks;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import app.seeds.SeedFormatter;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.db.entities.Save;
import puzzle.support.PuzzleUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class TrayResetTask implements Runnable {
    public final Object target;
    public final int kind;

    public TrayResetTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // i is the counter for the hint loop further down.
        int i = 0;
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
                gameBoardView.solved = false;
                ArrayList arrayList = new ArrayList();
                ArrayList<Save.Companion.ProgressV1.TrayPiece> arrayList2 = new ArrayList<>();
                ArrayList arrayList3 = new ArrayList();
                DownloadModels.GameData gameData = gameBoardView.gameData;
                int i2 = gameData.cols * gameData.rows;
                for (int i3 = 0; i3 < i2; i3++) {
                    int nextIntBounded = gameData.save.getRotate() ? O4.c_2.s.c(4) : 0;
                    int i4 = gameData.cols;
                    int i5 = i3 % i4;
                    int i6 = i3 / i4;
                    if (i5 == 0 || i6 == 0 || i5 == i4 - 1 || i6 == gameData.rows - 1) {
                        arrayList2.add(new Save.Companion.ProgressV1.TrayPiece(i3, nextIntBounded));
                    } else {
                        arrayList3.add(new Save.Companion.ProgressV1.TrayPiece(i3, nextIntBounded));
                    }
                }
                Collections.shuffle(arrayList2);
                Collections.shuffle(arrayList3);
                arrayList.addAll(arrayList2);
                arrayList.addAll(arrayList3);
                // Every group on the board is dropped; pieces come back only through the tray
                // state set below.
                gameBoardView.groups.clear();
                PointF pointF = gameBoardView.panOffset;
                Rect rect = gameBoardView.viewport;
                L4.k_2.b(rect);
                // This is the same recentring as a fresh board. panOffset centres the viewport in
                // the view, and standard-aspect boards shift left by half the viewport width less
                // half a scaled piece width.
                pointF.x = rect.exactCenterX() - (gameBoardView.viewWidth / 2.0f);
                L4.k_2.b(rect);
                pointF.y = rect.exactCenterY() - (gameBoardView.viewHeight / 2.0f);
                if (gameBoardView.isStandardAspect()) {
                    float width = -gameData.pieceSize.x / 2 * gameBoardView.unitScale;
                    L4.k_2.b(rect);
                    float width2 = (rect.width() / 2) + width;
                    float f = pointF.x;
                    pointF.x = f - width2;
                }
                // Zoom 1 and zero pan are set before the matrices, inverse and remaining count are
                // recomputed, so those updates read the reset values.
                gameBoardView.zoom = 1.0f;
                PointF pointF2 = gameBoardView.pan;
                pointF2.x = 0.0f;
                pointF2.y = 0.0f;
                gameBoardView.setGridVisible(false);
                gameBoardView.updateMatrices();
                gameBoardView.updateInverse();
                gameBoardView.updateRemaining();
                DownloadModels.GameData gameData2 = gameRenderer.gameData;
                // buildTray is used unless the save has no progress and completed equals exactly
                // 1.0f; in that case the board's createTrayPieces fills the tray.
                if (gameData2.save.getProgress() != null || gameData2.save.getCompleted() != 1.0f) {
                    ArrayList arrayList4 = new ArrayList();
                    DownloadModels.GameData.DownloadType downloadType = DownloadModels.GameData.DownloadType.GALLERY;
                    DownloadModels.GameData gameData3 = gameRenderer.gameData;
                    GameSurfaceView gameSurfaceView = gameRenderer.surface;
                    // Gallery puzzles keep one seed per difficulty in the JIGSAW_SELECTOR_PREFS
                    // preferences under gallery_seed_<diff>. Difficulty 2 uses gallery_seed_2: the
                    // first reset stores a new value with apply(), and later resets read it back,
                    // so the same seed reaches SeedFormatter each time.
                    if (gameData3.downloadType == downloadType) {
                        SharedPreferences sharedPreferences = gameSurfaceView.getContext().getSharedPreferences("JIGSAW_SELECTOR_PREFS", 0);
                        int diff = gameData3.save.getDiff();
                        int seed;
                        if (sharedPreferences.contains("gallery_seed_" + diff)) {
                            seed = sharedPreferences.getInt("gallery_seed_" + diff, 0);
                        } else {
                            int nextInt = O4.c_2.s.b();
                            sharedPreferences.edit().putInt("gallery_seed_" + diff, nextInt).apply();
                            seed = nextInt;
                        }
                        // Only the first hintCount entries of the seeded tray are kept: a
                        // hintCount of 3 copies indices 0, 1 and 2.
                        ArrayList buildTray = PuzzleUtils.buildTray(gameData3.save.getDiff(), gameData3.save.getRotate(), SeedFormatter.format(seed));
                        int hintCount = PuzzleUtils.hintCount(gameData3.save.getDiff());
                        while (i < hintCount) {
                            arrayList4.add(buildTray.get(i));
                            i++;
                        }
                    } else {
                        // Non-gallery downloads take every entry of an unseeded buildTray result.
                        for (Save.Companion.ProgressV1.TrayPiece trayPiece : (ArrayList<Save.Companion.ProgressV1.TrayPiece>) PuzzleUtils.buildTray(gameData3.save.getDiff(), gameData3.save.getRotate(), null)) {
                            arrayList4.add(trayPiece);
                        }
                    }
                    gameRenderer.tray.setState(arrayList4);
                } else {
                    GameBoardView gameBoardView2 = gameRenderer.gameField;
                    if (gameBoardView2 != null) {
                        gameRenderer.tray.setState(gameBoardView2.createTrayPieces());
                    } else {
                        L4.k_2.i("gameField");
                        throw null;
                    }
                }
                // A render is requested once the board and the tray are both reset.
                gameRenderer.surface.requestRender();
                return;
            default:
                Tray tray = (Tray) obj;
                L4.k_2.e(tray, "this$0");
                // The tray's layout is measured, its scroll clamped and its vertices rebuilt, in
                // that order, before a render is requested. A missing surface ends in a throw
                // instead of a render.
                tray.measureLayout();
                tray.clampScroll();
                tray.rebuildVertices();
                GLSurfaceView gLSurfaceView = tray.surface;
                if (gLSurfaceView != null) {
                    gLSurfaceView.requestRender();
                    return;
                } else {
                    L4.k_2.i("surface");
                    throw null;
                }
        }
    }
}
