/*
 * Bundles five follow-up actions behind one Function0; invoke picks one by kind, applies it to
 * target and returns Unit for every kind. Kind 0 closes a GameActivity's blitz result popup and
 * finishes the game. Kind 1 advances a packs model's pending position once and hands a
 * RecommFetchCoroutine to D3.c_2.l. Kind 2 drops the selector fragment's puzzle view. Kind 3
 * forwards to a dialog helper's close callback. Any other kind clears DownloadManager.busy and
 * then calls R() on a popup dialog fragment.
 */
package app.callbacks;

import androidx.lifecycle.ViewModelKt;

import app.blitz.BlitzResultPopup;
import app.packs.DialogHelper;
import app.selector.FilterFragment;
import app.selector.SelectorFragment;
import app.selector.fragment.PopupDialogFragment;
import app.selector.model.PacksModel;
import app.selector.model.RecommFetchCoroutine;
import app.ui2.DialogView;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.managers.DownloadManager;

import V4.P_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction implements Function0 {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                GameActivity gameActivity = (GameActivity) obj;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                // The popup is dismissed only when one is present, but finishGame(false) runs
                // either way.
                BlitzResultPopup blitzResultPopup = gameActivity.blitzPopup;
                if (blitzResultPopup != null) {
                    DialogView.dismiss(blitzResultPopup);
                }
                gameActivity.finishGame(false);
                break;
            case 1:
                FilterFragment filterFragment = (FilterFragment) obj;
                Intrinsics.checkNotNullParameter(filterFragment, "this$0");
                PacksModel packsModel = filterFragment.model;
                // A null model throws UninitializedPropertyAccessException, so this kind must only
                // run after the fragment's model has been set.
                if (packsModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("model");
                    throw null;
                }
                // The model moves on only when it is not yet initialized and has a pending
                // position. The index goes up by one (for example, 2 becomes 3). Initialized is
                // then set, so a repeat invoke does nothing until it is cleared again. Finally a
                // RecommFetchCoroutine for the model is handed to D3.c_2.l with the model's
                // view-model scope. In any other state the call has no effect.
                if (!packsModel.initialized) {
                    PacksModel.PositionHolder positionHolder = packsModel.pendingPosition;
                    if (positionHolder != null) {
                        packsModel.pendingPosition = new PacksModel.PositionHolder(positionHolder.index + 1);
                        packsModel.initialized = true;
                        D3.c_2.l(ViewModelKt.getViewModelScope(packsModel), P_2.b, null, new RecommFetchCoroutine(packsModel, null), 2);
                        break;
                    }
                }
                break;
            case 2:
                SelectorFragment selectorFragment = (SelectorFragment) obj;
                Intrinsics.checkNotNullParameter(selectorFragment, "this$0");
                selectorFragment.puzzleView = null;
                break;
            case 3:
                DialogHelper dialogHelper = (DialogHelper) obj;
                Intrinsics.checkNotNullParameter(dialogHelper, "this$0");
                Function0<Unit> action = dialogHelper.onCloseAction;
                if (action != null) {
                    action.invoke();
                }
                break;
            default:
                // Unlike the other kinds, target is not null-checked here. The busy flag is
                // cleared before R() is called on the fragment.
                PopupDialogFragment dialogFragment = (PopupDialogFragment) obj;
                DownloadManager.INSTANCE.getClass();
                DownloadManager.busy = false;
                dialogFragment.R();
                break;
        }
        return Unit.INSTANCE;
    }
}
