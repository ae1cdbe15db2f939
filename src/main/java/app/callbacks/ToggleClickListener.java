/*
 * Dispatches click handling for the game and selector screens, chosen by kind and applied to
 * target. Kind 0 toggles the puzzle preview in a GameActivity, subject to the premium limit. Kinds
 * 1, 2, 4 and any kind above 5 forward to an optional action or close callback held by a fragment.
 * Kind 3 clears the filter screen's error state and restarts its fetch from position 0. Kind 5
 * switches a dialog helper's preview footer to selector mode.
 */
package app.callbacks;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import app.game.callbacks.GameSurfaceView;
import app.packs.DialogHelper;
import app.packs.PackShowFragment;
import app.selector.EditorFragment;
import app.selector.FilterFragment;
import app.selector.SelectorFragment;
import app.selector.actions.RefreshOrSignInAction;
import app.selector.actions.SelectorAction;
import app.selector.actions.SubscriptionAction;
import app.selector.fragment.DialogFragment;
import app.selector.model.PacksModel;
import app.selector.model.RecommFetchCoroutine;
import app.settings.AppSettings;
import app.ui.FilterFragmentBinding;
import app.ui.callbacks.OptionsFragment;
import app.ui2.GameMenu;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import V4.P_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleClickListener implements View.OnClickListener {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final Object target;

    public ToggleClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                GameActivity gameActivity = (GameActivity) obj;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                // The flag flips before any check, so it stays flipped on paths that show the
                // premium offer instead of applying it. One such path is a limited, non-blitz game
                // with option3Enabled off.
                gameActivity.previewShown = !gameActivity.previewShown;
                DownloadModels.GameData gameData = gameActivity.gameData;
                if (gameData == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gameData");
                    throw null;
                }
                // For non-blitz games without the limit, the preview always follows the flag. With
                // the limit, it follows the flag only when the menu's option3Enabled is set;
                // otherwise the premium offer is shown. In every branch, a null surface view means
                // the preview is not applied.
                if (gameData.getBlitzData() == null) {
                    // AppSettings.instance must be set before any kind 0 click, or
                    // UninitializedPropertyAccessException is thrown.
                    AppSettings appSettings = AppSettings.instance;
                    if (appSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("instance");
                        throw null;
                    }
                    if (appSettings.limited) {
                        GameMenu gameMenu = gameActivity.gameMenu;
                        if (gameMenu == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gameMenu");
                            throw null;
                        }
                        // gameMenu must be an OptionsFragment, or this cast throws
                        // ClassCastException.
                        if (((OptionsFragment) gameMenu).option3Enabled) {
                            GameSurfaceView gameSurfaceView = gameActivity.surfaceView;
                            if (gameSurfaceView != null) {
                                gameSurfaceView.setPreview(gameActivity.previewShown);
                                break;
                            }
                        } else {
                            gameActivity.showPremiumOffer();
                        }
                    } else {
                        GameSurfaceView gameSurfaceView2 = gameActivity.surfaceView;
                        if (gameSurfaceView2 != null) {
                            gameSurfaceView2.setPreview(gameActivity.previewShown);
                        }
                    }
                } else {
                    // Blitz games ignore option3Enabled: a limited user always gets the premium
                    // offer, and an unlimited user gets the preview.
                    AppSettings appSettings2 = AppSettings.instance;
                    if (appSettings2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("instance");
                        throw null;
                    }
                    if (appSettings2.limited) {
                        gameActivity.showPremiumOffer();
                    } else {
                        GameSurfaceView gameSurfaceView3 = gameActivity.surfaceView;
                        if (gameSurfaceView3 != null) {
                            gameSurfaceView3.setPreview(gameActivity.previewShown);
                        }
                    }
                }
                break;
            case 1:
                // Kinds 1, 2 and 4 forward to an action stored on the fragment, and do nothing
                // while that field is null.
                DialogFragment dialogFragment = (DialogFragment) obj;
                Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                SubscriptionAction action = dialogFragment.subscriptionAction;
                if (action != null) {
                    action.perform();
                }
                break;
            case 2:
                EditorFragment editorFragment = (EditorFragment) obj;
                Intrinsics.checkNotNullParameter(editorFragment, "this$0");
                RefreshOrSignInAction action2 = editorFragment.refreshOrSignInAction;
                if (action2 != null) {
                    action2.perform();
                }
                break;
            case 3:
                FilterFragment filterFragment = (FilterFragment) obj;
                Intrinsics.checkNotNullParameter(filterFragment, "this$0");
                // errorLayout is set to 8 (GONE, taking no space) and the progress bar to 0
                // (VISIBLE) before the fetch is requested.
                FilterFragmentBinding viewBinding = filterFragment.viewBinding;
                if (viewBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                }
                viewBinding.errorLayout.setVisibility(8);
                FilterFragmentBinding viewBinding2 = filterFragment.viewBinding;
                if (viewBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                }
                viewBinding2.progressBar.setVisibility(0);
                PacksModel packsModel = filterFragment.model;
                if (packsModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("model");
                    throw null;
                }
                // Unlike kind 1 of DeferredAction, this resets the pending position to 0 and
                // fetches regardless of initialized. It then sets initialized, so DeferredAction
                // kind 1 will not advance until that flag is cleared.
                packsModel.pendingPosition = new PacksModel.PositionHolder(0);
                packsModel.initialized = true;
                D3.c_2.l(ViewModelKt.getViewModelScope(packsModel), P_2.b, null, new RecommFetchCoroutine(packsModel, null), 2);
                break;
            case 4:
                SelectorFragment selectorFragment = (SelectorFragment) obj;
                Intrinsics.checkNotNullParameter(selectorFragment, "this$0");
                SelectorAction action3 = selectorFragment.selectorAction;
                if (action3 != null) {
                    action3.perform();
                }
                break;
            case 5:
                DialogHelper dialogHelper = (DialogHelper) obj;
                Intrinsics.checkNotNullParameter(dialogHelper, "this$0");
                // Kind 5 sets SELECTOR, while the default kind of ViewClickListener sets PRELOADER
                // on the same footer.
                dialogHelper.previewFooter.setMode(PackPreviewFooter.PreviewMode.SELECTOR);
                break;
            default:
                // Any kind above 5 runs the fragment's close callback when one is set.
                PackShowFragment packShowFragment = (PackShowFragment) obj;
                Intrinsics.checkNotNullParameter(packShowFragment, "this$0");
                Function0<Unit> action4 = packShowFragment.onCloseAction;
                if (action4 != null) {
                    action4.invoke();
                }
                break;
        }
    }
}
