package app.callbacks;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.S_2;

import ads.signals.GameViewsHolder;

import com.google.android.gms.internal.ads.RV;
import com.minotec.net.puzzleplus.gameScreen.controller.FinishJob;
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.gameScreen.view.misc.Preview;
import com.minotec.net.puzzleplus.managers.DataManager;
import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.view.AlphaImage;

import coroutines.DispatcherHolder;

import puzzle.support.GalleryCatalog;

import helpers.CoroutineLauncher;
import helpers.ViewHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import popup.LayoutPopup;

import results.Completion;

import runtime.NullChecks;

import app.game.callbacks.GameSurfaceView;

import text.StringOps;

import viewmodel.GameViewModel;
import viewmodel.PuzzleSyncJob;

import widget.TooltipHandler;

/**
 * Runs one of several activity-level actions, chosen by kind.
 */
public final class ActivityActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityActionTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Checked exceptions thrown from the cases, such as the unknown diff error, are rethrown
        // unwrapped through sneakyThrow.
        try {
            switch (this.kind) {
                case 0:
                    GameActivity gameActivity = (GameActivity) this.target;
                    boolean launched = GameActivity.launched;
                    NullChecks.checkNotNullParameter(gameActivity, "this$0");
                    GameSurfaceView gameSurfaceView = gameActivity.gameView;
                    if (gameSurfaceView != null) {
                        GameRenderer gameRenderer = gameSurfaceView.renderer;
                        gameRenderer.getClass();
                        int initialIndex = Tray.INITIAL_INDEX;
                        Tray tray = gameRenderer.tray;
                        tray.setCompactLayout(false);
                        tray.setVisibility(4);
                        // Further renderer work is queued onto the GL thread instead of running on
                        // this thread.
                        gameRenderer.glView.queueEvent(new QueuedTask(2, gameRenderer));
                    }
                    GameViewsHolder gameViewsHolder = gameActivity.binding;
                    if (gameViewsHolder == null) {
                        // The binding must already be set; a null binding throws here instead of
                        // causing a later NPE.
                        NullChecks.throwUninitialized("binding");
                        throw null;
                    }
                    gameViewsHolder.getRootLayout().setVisibility(4);
                    GameViewsHolder gameViewsHolder2 = gameActivity.binding;
                    if (gameViewsHolder2 == null) {
                        NullChecks.throwUninitialized("binding");
                        throw null;
                    }
                    gameViewsHolder2.getContentLayout().setVisibility(0);
                    GameViewsHolder gameViewsHolder3 = gameActivity.binding;
                    if (gameViewsHolder3 == null) {
                        NullChecks.throwUninitialized("binding");
                        throw null;
                    }
                    gameViewsHolder3.getOverlayLayout().setVisibility(4);
                    DataManager.GameData gameData = gameActivity.gameData;
                    if (gameData == null) {
                        NullChecks.throwUninitialized("gameData");
                        throw null;
                    }
                    // The mode ordinal picks the finish flow. Ordinals 0 and 1 finish in the
                    // background, 2 shows game over, 3 shows the result popup, and anything else
                    // throws.
                    switch (gameData.mode.ordinal()) {
                        case 0:
                        case 1:
                            Preview preview = gameActivity.preview;
                            if (preview != null) {
                                preview.dismiss();
                            }
                            gameActivity.stopGame();
                            GameViewsHolder gameViewsHolder4 = gameActivity.binding;
                            if (gameViewsHolder4 == null) {
                                NullChecks.throwUninitialized("binding");
                                throw null;
                            }
                            gameViewsHolder4.getProgressBar().setVisibility(0);
                            GameViewsHolder gameViewsHolder5 = gameActivity.binding;
                            if (gameViewsHolder5 == null) {
                                NullChecks.throwUninitialized("binding");
                                throw null;
                            }
                            gameViewsHolder5.getProgressBar().bringToFront();
                            CoroutineLauncher.launch(S_2.a(gameActivity.getViewModel()), DispatcherHolder.background, null,
                                    new FinishJob(gameActivity, null), 2);
                            return;
                        case 2:
                            GameViewsHolder gameViewsHolder6 = gameActivity.binding;
                            if (gameViewsHolder6 == null) {
                                NullChecks.throwUninitialized("binding");
                                throw null;
                            }
                            gameViewsHolder6.getProgressBar().setVisibility(0);
                            // Here the progress bar is shown before the game stops; in case 0 and
                            // 1 it is shown after.
                            gameActivity.stopGame();
                            GameViewsHolder gameViewsHolder7 = gameActivity.binding;
                            if (gameViewsHolder7 == null) {
                                NullChecks.throwUninitialized("binding");
                                throw null;
                            }
                            ViewHelpers.setActive(gameViewsHolder7.getPanel(), false);
                            CoroutineLauncher.launch(S_2.a(gameActivity.getViewModel()), null, null, new GameOverCoroutine(gameActivity, null), 3);
                            return;
                        case 3:
                            GameViewsHolder gameViewsHolder8 = gameActivity.binding;
                            if (gameViewsHolder8 == null) {
                                NullChecks.throwUninitialized("binding");
                                throw null;
                            }
                            gameViewsHolder8.getProgressBar().setVisibility(0);
                            Preview preview2 = gameActivity.preview;
                            if (preview2 != null) {
                                preview2.dismiss();
                            }
                            gameActivity.stopGame();
                            SessionManager.INSTANCE.getClass();
                            // Progress syncs only for a signed-in user; the result popup shows
                            // either way.
                            if (SessionManager.loginType != SessionManager.LoginType.NONE) {
                                GameViewModel viewModel = gameActivity.getViewModel();
                                DataManager.GameData gameData2 = gameActivity.gameData;
                                if (gameData2 == null) {
                                    NullChecks.throwUninitialized("gameData");
                                    throw null;
                                }
                                String imgId = gameData2.puzzle.getImgId();
                                ResultCallback resultCallback = new ResultCallback(0, gameActivity);
                                NullChecks.checkNotNullParameter(imgId, "uid");
                                CoroutineLauncher.launch(S_2.a(viewModel), DispatcherHolder.background, null, new PuzzleSyncJob(imgId, resultCallback, null), 2);
                            }
                            LayoutPopup resultPopup = new LayoutPopup(gameActivity);
                            resultPopup.setLayout(2131558509);
                            DataManager.GameData gameData3 = gameActivity.gameData;
                            if (gameData3 == null) {
                                NullChecks.throwUninitialized("gameData");
                                throw null;
                            }
                            int pieceCount;
                            // Maps diff 0 to 12 onto a piece count. The counts are not ordered by
                            // index, since diff 11 gives 20, and any other diff throws.
                            switch (gameData3.puzzle.getDiff()) {
                                case 0:
                                    pieceCount = 42;
                                    break;
                                case 1:
                                    pieceCount = 80;
                                    break;
                                case 2:
                                    pieceCount = 154;
                                    break;
                                case 3:
                                    pieceCount = 238;
                                    break;
                                case 4:
                                    pieceCount = 252;
                                    break;
                                case 5:
                                    pieceCount = 374;
                                    break;
                                case 6:
                                    pieceCount = 520;
                                    break;
                                case 7:
                                    pieceCount = 572;
                                    break;
                                case 8:
                                    pieceCount = 690;
                                    break;
                                case 9:
                                    pieceCount = 832;
                                    break;
                                case 10:
                                    pieceCount = 1110;
                                    break;
                                case 11:
                                    pieceCount = 20;
                                    break;
                                case 12:
                                    pieceCount = 1400;
                                    break;
                                default:
                                    throw new Exception("Unknown diff");
                            }
                            // For example, diff 1 gives "80-" followed by the resource string.
                            String str = pieceCount + "-" + gameActivity.getResources().getString(2131820940);
                            DataManager.GameData gameData4 = gameActivity.gameData;
                            if (gameData4 == null) {
                                NullChecks.throwUninitialized("gameData");
                                throw null;
                            }
                            Object[] objArr2 = new Object[3];
                            // Time spent is in milliseconds, so it is first cut to whole seconds.
                            // For example, 3 725 000 ms gives 3725 s, shown as "1:02:05".
                            long timeSpent = gameData4.puzzle.getTimeSpent() / 1000;
                            objArr2[0] = Long.valueOf(timeSpent / 3600);
                            objArr2[1] = Long.valueOf((timeSpent % 3600) / 60);
                            objArr2[2] = Long.valueOf(timeSpent % 60);
                            // Only minutes and seconds are padded to two digits; hours can grow
                            // past two digits.
                            String format = String.format("%d:%02d:%02d", Arrays.copyOf(objArr2, 3));
                            View findViewById = resultPopup.getView().findViewById(2131362219);
                            if (findViewById != null) {
                                findViewById.setOnClickListener(new ViewClickListener(0, resultPopup));
                            }
                            TextView textView = (TextView) resultPopup.getView().findViewById(2131362437);
                            AlphaImage alphaImage = (AlphaImage) resultPopup.getView().findViewById(2131362136);
                            String template = gameActivity.getResources().getString(2131820747);
                            NullChecks.checkNotNullExpressionValue(template, "getString(...)");
                            // The _pc_ and _time_ placeholders in the template are filled before
                            // the text is parsed as HTML.
                            textView.setText(Html.fromHtml(StringOps.replace(StringOps.replace(template, "_pc_", str), "_time_", format)));
                            ArrayList arrayList = GalleryCatalog.userCategories;
                            DataManager.GameData gameData5 = gameActivity.gameData;
                            if (gameData5 == null) {
                                NullChecks.throwUninitialized("gameData");
                                throw null;
                            }
                            AlphaImage.load(alphaImage, GalleryCatalog.getIconPath(gameData5.puzzle.getImgId()), null, 6);
                            ViewGroup viewGroup2 = gameActivity.root;
                            if (viewGroup2 == null) {
                                NullChecks.throwUninitialized("root");
                                throw null;
                            }
                            viewGroup2.addView(resultPopup);
                            resultPopup.show();
                            Completion done = Completion.INSTANCE;
                            return;
                        default:
                            throw new RV();
                    }
                case 1:
                    PreloaderActivity preloaderActivity = (PreloaderActivity) this.target;
                    Intent intent = new Intent(preloaderActivity.getIntent());
                    intent.setClass(preloaderActivity, SelectorActivity.class);
                    // The flags value combines FLAG_ACTIVITY_CLEAR_TOP and
                    // FLAG_ACTIVITY_SINGLE_TOP, so an existing selector instance is reused.
                    intent.setFlags(603979776);
                    preloaderActivity.startActivity(intent);
                    preloaderActivity.overridePendingTransition(2130771995, 2130771996);
                    // The preloader finishes after starting the selector, so Back does not return
                    // to it.
                    preloaderActivity.finish();
                    return;
                default:
                    ((TooltipHandler) this.target).hide();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
