/*
 * Runs one of three UI actions, chosen by kind, on the object in target. Kind 0 ends a game on a
 * GameActivity. It hides the board and tray, then either launches a game-over coroutine or shows a
 * result popup, depending on the game data's type. Kind 1 replaces the PreloaderActivity with
 * SelectorActivity. Other kinds call onViewDetachedFromWindow on a listener. Any throwable,
 * including the checked exception for an unknown difficulty, is rethrown unchanged through
 * sneakyThrow, so run() keeps Runnable's signature.
 */
package app.callbacks;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelKt;

import app.ui.GameScreenBinding;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.controller.GameOverCoroutine;
import com.minotec.net.puzzleplus.gameScreen.model.GameModel;
import com.minotec.net.puzzleplus.gameScreen.view.game.Game;
import com.minotec.net.puzzleplus.gameScreen.view.game.MainRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.gameScreen.view.misc.Preview;
import com.minotec.net.puzzleplus.managers.AuthManager;
import com.minotec.net.puzzleplus.managers.GameDataLoader;
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.view.AlphaImage;
import com.minotec.net.puzzleplus.view.Popup;
import com.minotec.net.puzzleplus.view.ViewExtensionsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import puzzle.support.GalleryCatalog;

import java.util.ArrayList;
import java.util.Arrays;


public final class ActivityActionTask implements Runnable {
    public final int kind;
    /**
     * Cast in run() to GameActivity, PreloaderActivity or View.OnAttachStateChangeListener,
     * depending on kind.
     */
    public final Object target;

    public ActivityActionTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    GameActivity gameActivity = (GameActivity) this.target;
                    boolean launched = GameActivity.exists;
                    Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                    Game gameSurfaceView = gameActivity.getGameView();
                    // With no game view, the tray and renderer steps are skipped and the binding
                    // changes below still run.
                    if (gameSurfaceView != null) {
                        MainRenderer gameRenderer = gameSurfaceView.getRenderer();
                        gameRenderer.getClass();
                        int initialIndex = Tray.INITIAL_INDEX;
                        Tray tray = gameRenderer.getTray();
                        // The tray leaves compact layout and is made INVISIBLE (4). The renderer
                        // is then handed to QueuedTask kind 2 through the surface's queueEvent,
                        // not run on this thread.
                        tray.setCompactLayout(false);
                        tray.setVisibility(4);
                        gameRenderer.getSurface().queueEvent(new QueuedTask(2, gameRenderer));
                    }
                    GameScreenBinding gameViewsHolder = gameActivity.binding;
                    // throwUninitializedPropertyAccessException always throws, so the throw null
                    // after it is never reached; every later read of binding, gameData and root
                    // repeats this check.
                    if (gameViewsHolder == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Visibility 4 is INVISIBLE and 0 is VISIBLE: root and overlay are hidden
                    // while the content layout is shown.
                    gameViewsHolder.getRootLayout().setVisibility(4);
                    GameScreenBinding gameViewsHolder2 = gameActivity.binding;
                    if (gameViewsHolder2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    gameViewsHolder2.contentLayout.setVisibility(0);
                    GameScreenBinding gameViewsHolder3 = gameActivity.binding;
                    if (gameViewsHolder3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    gameViewsHolder3.getOverlayLayout().setVisibility(4);
                    GameDataLoader.GameData gameData = gameActivity.gameData;
                    if (gameData == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gameData");
                        throw null;
                    }
                    // Ordinals 0 and 1 share one branch, 2 and 3 each have their own, and any
                    // other ordinal throws NoWhenBranchMatchedException.
                    switch (gameData.getType().ordinal()) {
                        case 0:
                        case 1:
                            // The preview is dismissed only if one exists, and the game is stopped
                            // before the loading progress is shown.
                            Preview preview = gameActivity.preview;
                            if (preview != null) {
                                preview.dismiss();
                            }
                            gameActivity.stopGame();
                            GameScreenBinding gameViewsHolder4 = gameActivity.binding;
                            if (gameViewsHolder4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            gameViewsHolder4.loadingProgress.setVisibility(0);
                            GameScreenBinding gameViewsHolder5 = gameActivity.binding;
                            if (gameViewsHolder5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // bringToFront puts the progress above its sibling views so the hidden
                            // board cannot cover it.
                            gameViewsHolder5.loadingProgress.bringToFront();
                            // GameOverCoroutine runs on the IO dispatcher inside the model's
                            // viewModelScope, so it is cancelled if that ViewModel is cleared.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(gameActivity.getModel()), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                                    (scope, c) -> new GameOverCoroutine(gameActivity).run(c));
                            return;
                        case 2:
                            GameScreenBinding gameViewsHolder6 = gameActivity.binding;
                            if (gameViewsHolder6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            gameViewsHolder6.loadingProgress.setVisibility(0);
                            gameActivity.stopGame();
                            GameScreenBinding gameViewsHolder7 = gameActivity.binding;
                            if (gameViewsHolder7 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // The panel is disabled before the launch so its controls cannot act
                            // while the game-over work runs.
                            ViewExtensionsKt.toggleEnabled(gameViewsHolder7.getPanel(), false);
                            // With EmptyCoroutineContext the coroutine takes the dispatcher of
                            // viewModelScope itself, unlike the IO launch in the branch above.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(gameActivity.getModel()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> GameOverContinuationKt.GameOverContinuation(gameActivity, c));
                            return;
                        case 3:
                            GameScreenBinding gameViewsHolder8 = gameActivity.binding;
                            if (gameViewsHolder8 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            gameViewsHolder8.loadingProgress.setVisibility(0);
                            Preview preview2 = gameActivity.preview;
                            if (preview2 != null) {
                                preview2.dismiss();
                            }
                            gameActivity.stopGame();
                            AuthManager.INSTANCE.getClass();
                            // The save is synced only when a login type other than NONE is set;
                            // the result popup below is built and shown either way.
                            if (AuthManager.INSTANCE.getLoginType() != AuthManager.LoginType.NONE) {
                                GameModel viewModel = gameActivity.getModel();
                                GameDataLoader.GameData gameData2 = gameActivity.gameData;
                                if (gameData2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("gameData");
                                    throw null;
                                }
                                String imgId = gameData2.getSave().getImgId();
                                ResultCallback resultCallback = new ResultCallback(0, gameActivity);
                                Intrinsics.checkNotNullParameter(imgId, "uid");
                                // PuzzleSyncJob runs on the IO dispatcher with the saved image id,
                                // and ResultCallback kind 0 gets the GameActivity.
                                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new PuzzleSyncJob(imgId, resultCallback, null));
                            }
                            Popup resultPopup = new Popup(gameActivity);
                            resultPopup.setLayout(2131558509);
                            GameDataLoader.GameData gameData3 = gameActivity.gameData;
                            if (gameData3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gameData");
                                throw null;
                            }
                            int pieceCount;
                            // The difficulty is mapped to a piece count; for example diff 2 gives
                            // 154 and diff 11 gives 20. Any value outside 0 to 12 throws a checked
                            // Exception, which reaches the caller through sneakyThrow.
                            switch (gameData3.getSave().getDiff()) {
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
                            // Joins the count, a dash and a string resource, so diff 2 yields
                            // "154-" followed by that text.
                            String str = pieceCount + "-" + gameActivity.getResources().getString(2131820940);
                            GameDataLoader.GameData gameData4 = gameActivity.gameData;
                            if (gameData4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gameData");
                                throw null;
                            }
                            Object[] objArr2 = new Object[3];
                            // The stored time is in milliseconds and becomes whole seconds, then
                            // hours, minutes and seconds. For example, 3,725,000 ms gives 3725 s,
                            // so 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05". Minutes
                            // and seconds are zero-padded, and hours are neither padded nor
                            // capped.
                            long timeSpent = gameData4.getSave().getTimeSpent() / 1000;
                            objArr2[0] = Long.valueOf(timeSpent / 3600);
                            objArr2[1] = Long.valueOf((timeSpent % 3600) / 60);
                            objArr2[2] = Long.valueOf(timeSpent % 60);
                            String format = String.format("%d:%02d:%02d", Arrays.copyOf(objArr2, 3));
                            View findViewById = resultPopup.getView().findViewById(2131362219);
                            if (findViewById != null) {
                                // The close view is optional in the layout; when present it only
                                // dismisses the popup.
                                findViewById.setOnClickListener(v -> resultPopup.dismiss());
                            }
                            TextView textView = (TextView) resultPopup.getView().findViewById(2131362437);
                            AlphaImage alphaImage = (AlphaImage) resultPopup.getView().findViewById(2131362136);
                            String template = gameActivity.getResources().getString(2131820747);
                            Intrinsics.checkNotNullExpressionValue(template, "getString(...)");
                            // Both placeholders are replaced before Html.fromHtml, so the inserted
                            // count and time are parsed as part of the HTML.
                            textView.setText(Html.fromHtml(template.replace("_pc_", str).replace("_time_", format)));
                            ArrayList arrayList = GalleryCatalog.INSTANCE.getUserCategories();
                            GameDataLoader.GameData gameData5 = gameActivity.gameData;
                            if (gameData5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gameData");
                                throw null;
                            }
                            // The popup's icon is loaded from the catalog path for the saved image
                            // id.
                            alphaImage.load(GalleryCatalog.INSTANCE.getIconPath(gameData5.getSave().getImgId()), null, true);
                            ViewGroup viewGroup2 = gameActivity.root;
                            if (viewGroup2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                throw null;
                            }
                            // The popup is added to the activity's root before show() is called on
                            // it.
                            viewGroup2.addView(resultPopup);
                            resultPopup.show();
                            Unit done = Unit.INSTANCE;
                            return;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                case 1:
                    PreloaderActivity preloaderActivity = (PreloaderActivity) this.target;
                    // Copying the preloader's intent keeps its extras; setClass retargets the copy
                    // at SelectorActivity.
                    Intent intent = new Intent(preloaderActivity.getIntent());
                    intent.setClass(preloaderActivity, SelectorActivity.class);
                    // setFlags replaces, rather than adds to, any flags copied from the original
                    // intent.
                    intent.setFlags(603979776);
                    preloaderActivity.startActivity(intent);
                    preloaderActivity.overridePendingTransition(2130771995, 2130771996);
                    // The transition is overridden right after startActivity, and finish() removes
                    // the preloader so back does not return to it.
                    preloaderActivity.finish();
                    return;
                default:
                    // AppCompat's TooltipCompatHandler hides its tooltip here; its hide() is package-private, and
                    // onViewDetachedFromWindow runs hide() alone.
                    ((View.OnAttachStateChangeListener) this.target).onViewDetachedFromWindow(null);
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow itself always throws, so this throw never completes; it only lets the
            // compiler see that run() cannot fall through.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no cast check happens and the original throwable
        // is what propagates.
        throw (T) thrown;
    }
}
