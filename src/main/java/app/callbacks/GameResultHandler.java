/*
 * Feeds results back into the UI as a one-argument Kotlin function whose argument type depends on
 * kind. Kind 0 receives a Boolean outcome for a GameActivity. True rebuilds the game parameters
 * from the loaded game data, resets the view model and switches the layouts to the playing state;
 * false shows a no-network toast. Kind 1 receives GameData and opens it from the selector's blitz
 * tab. Any other kind receives a clicked save entry for a PackFragmentBase and either warns,
 * updates the multi-selection, or starts loading that save and observes the outcome.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.x_2;

import ads.signals.GameViewsHolder;
import app.game.callbacks.GameSurfaceView;
import app.game.callbacks.ScreenCleanupTask;
import app.picker.PacksAdapter;
import app.selector.PackFragmentBase;
import app.selector.PackModelObserver;
import app.selector.model.HistoryModel;
import app.selector.model.LoadGameCoroutine2;
import app.ui.PacksFragmentBinding;
import app.util.ViewUtils;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import java.util.ArrayList;

import V4.P_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class GameResultHandler implements Function1 {
    // Selects which of the actions below this instance runs.
    public final int kind;
    /**
     * Owner of the action. invoke casts it to GameActivity, SelectorActivity or PackFragmentBase
     * according to kind, so a mismatched pair fails with ClassCastException.
     */
    public final Object target;

    public GameResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                // For kind 0, obj must be a non-null Boolean, because unboxing null throws
                // NullPointerException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                boolean flag = GameActivity.staticFlag;
                GameActivity gameActivity = (GameActivity) obj2;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                // The progress bar is hidden before the branch, so it disappears on both success
                // and failure.
                GameViewsHolder gameViewsHolder = gameActivity.binding;
                if (gameViewsHolder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                gameViewsHolder.getProgressBar().setVisibility(4);
                if (booleanValue) {
                    // Success requires gameData to be set. When it is null, the else branch below
                    // throws UninitializedPropertyAccessException before any layout changes.
                    DownloadModels.GameData gameData = gameActivity.gameData;
                    if (gameData != null) {
                        // The new GameParams take image id, difficulty, rotation and completion
                        // from the loaded header. The view model is then reset before any layout
                        // is switched.
                        gameActivity.gameParams = new GameActivity.GameParams(gameData.header.getImgId(), gameData.header.getDiff(), gameData.header.getRotate(), gameData.header.getCompleted(), false, false, 96);
                        gameActivity.getViewModel().reset();
                        GameViewsHolder gameViewsHolder2 = gameActivity.binding;
                        if (gameViewsHolder2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder2.getRootLayout().setVisibility(0);
                        GameViewsHolder gameViewsHolder3 = gameActivity.binding;
                        if (gameViewsHolder3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder3.getOverlayLayout().setVisibility(0);
                        GameViewsHolder gameViewsHolder4 = gameActivity.binding;
                        if (gameViewsHolder4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder4.getContentLayout().setVisibility(4);
                        // Width in pixels for the menu button and the top layout: 70 dp scaled by
                        // screen density and truncated by the int cast. For example, density 2.625
                        // gives 183.75, stored as 183.
                        int width = (int) (gameActivity.getResources().getDisplayMetrics().density * 70);
                        GameViewsHolder gameViewsHolder5 = gameActivity.binding;
                        if (gameViewsHolder5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder5.getMenuButton().getLayoutParams().width = width;
                        GameViewsHolder gameViewsHolder6 = gameActivity.binding;
                        if (gameViewsHolder6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder6.getTopLayout().getLayoutParams().width = width;
                        GameViewsHolder gameViewsHolder7 = gameActivity.binding;
                        if (gameViewsHolder7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        gameViewsHolder7.getMenuButton().requestLayout();
                        // With no surface view, the layouts still change but the renderer is left
                        // alone. Otherwise the tray is made visible and a ScreenCleanupTask of
                        // kind 0 is queued through the renderer's glView.
                        GameSurfaceView gameSurfaceView = gameActivity.surfaceView;
                        if (gameSurfaceView != null) {
                            GameRenderer gameRenderer = gameSurfaceView.renderer;
                            gameRenderer.tray.setVisibility(0);
                            gameRenderer.glView.queueEvent(new ScreenCleanupTask(0, gameRenderer));
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("gameData");
                        throw null;
                    }
                } else {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(gameActivity, gameActivity.getResources().getString(R.string.load_generator_avail_no_network), 0).show();
                }
                return unit;
            case 1:
                // For kind 1, obj is the GameData to open, and a null value is rejected by the
                // parameter check below.
                DownloadModels.GameData gameData2 = (DownloadModels.GameData) obj;
                boolean flag2 = SelectorActivity.staticFlag;
                SelectorActivity selectorActivity = (SelectorActivity) obj2;
                Intrinsics.checkNotNullParameter(selectorActivity, "this$0");
                Intrinsics.checkNotNullParameter(gameData2, "it");
                selectorActivity.openGame(gameData2, SelectorActivity.SelectorTab.BLITZ);
                return unit;
            default:
                // For the default kind, obj is the clicked save entry and target is the fragment
                // that holds the list.
                PackFragmentBase.SavesAdapter.PacksEntry2 saveItem = (PackFragmentBase.SavesAdapter.PacksEntry2) obj;
                PackFragmentBase packFragmentBase = (PackFragmentBase) obj2;
                Intrinsics.checkNotNullParameter(packFragmentBase, "this$0");
                Intrinsics.checkNotNullParameter(saveItem, "saveItem");
                SaveHeader saveHeader = saveItem.header;
                // Version 0 marks a placeholder save, so the user only gets a toast and neither
                // selection nor loading happens.
                if (saveHeader.getVersion() == 0) {
                    Toast.makeText(packFragmentBase.L(), packFragmentBase.L().getResources().getString(R.string.puzzle_placeholder_message), 0).show();
                } else if (packFragmentBase.selectionMode) {
                    boolean selected = saveItem.selected;
                    ArrayList arrayList = packFragmentBase.selectedItems;
                    if (selected) {
                        if (!arrayList.contains(saveItem)) {
                            arrayList.add(saveItem);
                        }
                    } else {
                        arrayList.remove(saveItem);
                    }
                    PacksFragmentBinding viewBinding = packFragmentBase.viewBinding;
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    }
                    // The select button is always shown in selection mode. The delete button shows
                    // only while at least one entry is selected; for example, deselecting the last
                    // entry hides it.
                    ViewUtils.setVisible(viewBinding.selectButton, true);
                    PacksFragmentBinding viewBinding2 = packFragmentBase.viewBinding;
                    if (viewBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    }
                    ViewUtils.setVisible(viewBinding2.deleteButton, !arrayList.isEmpty());
                } else if (packFragmentBase.S()) {
                    Context context = packFragmentBase.h();
                    if (context != null) {
                        PacksAdapter packsAdapter = packFragmentBase.adapter;
                        if (packsAdapter != null) {
                            // Before the request is made, adapter clicks are turned off, the
                            // overlay is shown when the fragment's W view contains it, and loading
                            // is set.
                            packsAdapter.clicksEnabled = false;
                        }
                        View view = packFragmentBase.W;
                        View overlay = view != null ? view.findViewById(R.id.overlayVisible) : null;
                        if (overlay != null) {
                            overlay.setVisibility(0);
                        }
                        packFragmentBase.loading = true;
                        HistoryModel historyModel = packFragmentBase.model;
                        if (historyModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("model");
                            throw null;
                        }
                        String imgId = saveHeader.getImgId();
                        int diff = saveHeader.getDiff();
                        // Rotation is stored as a number: 0 becomes false and any nonzero value
                        // becomes true.
                        boolean rotate = saveHeader.getRotate() != 0;
                        Intrinsics.checkNotNullParameter(imgId, "imgId");
                        // A fresh x_2 is created for each click and given to LoadGameCoroutine2
                        // along with the image id, difficulty, rotation and context; that
                        // coroutine goes to D3.c_2.l in the history model's scope. The same x_2 is
                        // then observed with o() as owner through a PackModelObserver, which also
                        // receives the fragment, context and overlay.
                        x_2 liveData = new x_2<>();
                        D3.c_2.l(ViewModelKt.getViewModelScope(historyModel), P_2.b, null, new LoadGameCoroutine2(imgId, diff, rotate, context, liveData, null), 2);
                        liveData.e(packFragmentBase.o(), new PackModelObserver(liveData, packFragmentBase, context, overlay));
                    }
                }
                return unit;
        }
    }
}
