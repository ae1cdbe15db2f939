/*
 * Runs one of four game-screen steps as a Runnable, chosen by kind. Kind 0 works on a
 * GameActivity: it swaps which layouts are visible, hides the tray, and queues kind 2 for the same
 * renderer through its glView. Kind 1 releases the GL programs and textures held by the board,
 * quad renderer and tray. Kind 2 marks the board solved and starts its pan animation. Any other
 * kind starts a ValueAnimator.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLES20;

import ads.signals.GameViewsHolder;
import app.game.callbacks.GameSurfaceView;
import app.gl.GlShader;
import app.render.BackgroundMesh;
import app.render.GlTextureSet;
import app.render.QuadRenderer;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

import kotlin.jvm.internal.Intrinsics;

public final class GameUiRunnable implements Runnable {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final Object target;

    public GameUiRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                GameActivity gameActivity = (GameActivity) obj;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                GameViewsHolder gameViewsHolder = gameActivity.binding;
                if (gameViewsHolder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Visibility 4 is INVISIBLE and 0 is VISIBLE. The root layout and overlay are
                // hidden and the content layout is shown, the reverse of the switch
                // GameResultHandler makes when a result succeeds.
                gameViewsHolder.getRootLayout().setVisibility(4);
                GameViewsHolder gameViewsHolder2 = gameActivity.binding;
                if (gameViewsHolder2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder2.getContentLayout().setVisibility(0);
                GameViewsHolder gameViewsHolder3 = gameActivity.binding;
                if (gameViewsHolder3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder3.getOverlayLayout().setVisibility(4);
                GameSurfaceView gameSurfaceView = gameActivity.surfaceView;
                if (gameSurfaceView != null) {
                    GameRenderer gameRenderer = gameSurfaceView.renderer;
                    gameRenderer.getClass();
                    int initialIndex = Tray.INITIAL_INDEX;
                    Tray tray = gameRenderer.tray;
                    // The tray leaves compact layout and is hidden directly here. The board
                    // changes are queued separately as a new GameUiRunnable of kind 2 on the same
                    // renderer.
                    tray.setCompactLayout(false);
                    tray.setVisibility(4);
                    gameRenderer.glView.queueEvent(new GameUiRunnable(2, gameRenderer));
                    return;
                }
                return;
            case 1:
                // Kind 1 issues GLES20 calls, so it must run where the renderer's GL context is
                // current. Nothing is released when gameField is null.
                GameSurfaceView gameSurfaceView2 = (GameSurfaceView) obj;
                Intrinsics.checkNotNullParameter(gameSurfaceView2, "this$0");
                GameRenderer gameRenderer2 = gameSurfaceView2.renderer;
                GameBoardView gameBoardView = gameRenderer2.gameField;
                if (gameBoardView != null) {
                    GlTextureSet glTextureSet = gameBoardView.trayLayout;
                    GLES20.glDeleteProgram(glTextureSet.shader.program);
                    // The count 2 matches the two ids in the array: the tray layout's texture and
                    // its mask texture.
                    GLES20.glDeleteTextures(2, new int[]{glTextureSet.textureId, glTextureSet.maskTextureId}, 0);
                    QuadRenderer quadRenderer = gameBoardView.quadRenderer;
                    GlShader printedShader = quadRenderer.primaryShader;
                    // The log line is built from primaryShader before that shader is deleted, and
                    // it prints null when there is no primary shader.
                    System.out.println((Object) ("~quad dispose:" + (printedShader != null ? (Context) printedShader.context : null)));
                    GlShader primaryShader = quadRenderer.primaryShader;
                    if (primaryShader != null) {
                        GLES20.glDeleteProgram(primaryShader.program);
                    }
                    GlShader secondaryShader = quadRenderer.secondaryShader;
                    if (secondaryShader != null) {
                        GLES20.glDeleteProgram(secondaryShader.program);
                    }
                    // Both shader fields are cleared after deletion, so the quad renderer no
                    // longer holds those program handles.
                    quadRenderer.primaryShader = null;
                    quadRenderer.secondaryShader = null;
                    GLES20.glDeleteProgram(gameBoardView.background.shader.program);
                    Tray tray2 = gameRenderer2.tray;
                    BackgroundMesh lineRenderer = tray2.lineRenderer;
                    // Unlike the quad shaders, the tray's lineRenderer and bgProgram must be set.
                    // A missing one throws UninitializedPropertyAccessException after the earlier
                    // programs have already been deleted.
                    if (lineRenderer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lineRenderer");
                        throw null;
                    }
                    GLES20.glDeleteProgram(lineRenderer.shader.program);
                    GlShader bgProgram = tray2.bgProgram;
                    if (bgProgram == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bgProgram");
                        throw null;
                    }
                    GLES20.glDeleteProgram(bgProgram.program);
                    // glFinish blocks until every issued GL command, including these deletions,
                    // has completed.
                    GLES20.glFinish();
                    return;
                }
                return;
            case 2:
                GameRenderer gameRenderer3 = (GameRenderer) obj;
                Intrinsics.checkNotNullParameter(gameRenderer3, "this$0");
                // Kind 2 requires gameField to be set. solved is raised before the grid is shown,
                // and updateRemaining is called only after groups has been emptied.
                GameBoardView gameBoardView2 = gameRenderer3.gameField;
                if (gameBoardView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gameField");
                    throw null;
                }
                gameBoardView2.solved = true;
                gameBoardView2.setGridVisible(true);
                gameBoardView2.groups.clear();
                gameBoardView2.updateRemaining();
                gameBoardView2.animatePan(true);
                return;
            // Any kind above 2 expects target to be a ValueAnimator; any other type fails the
            // cast.
            default:
                ((ValueAnimator) obj).start();
                return;
        }
    }
}
