/*
 * An Action whose kind picks one of two cleanup steps, each returning Unit.INSTANCE. Kind 0 hides
 * a game-over popup's primary and secondary views, then passes its stored result to onResult if
 * one is set. Any other kind clears an image picker fragment's previewView.
 */
package app.blitz;

import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;

import core.Unit;

import app.selector.ImagePickerFragment;

import functions.Action;
import functions.Callback;

import runtime.Strings;

public final class PopupDismissAction implements Action {
    public final int kind;
    public final Object owner;

    public PopupDismissAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // kind selects which of the merged actions runs
        switch (this.kind) {
            case 0:
                GameOverPopup popup = (GameOverPopup) this.owner;
                Strings.checkNotNullParam(popup, "this$0");
                helpers.ViewUtils.setVisible(popup.primaryView, false);
                helpers.ViewUtils.setVisible(popup.secondaryView, false);
                // The callback runs only after both views are hidden, so it sees the popup's views
                // already gone.
                Callback callback = popup.onResult;
                if (callback != null) {
                    // The result passed is whatever popup.result holds when the action runs, not
                    // when it was built.
                    callback.invoke(popup.result);
                }
                return Unit.INSTANCE;
            default:
                ImagePickerFragment fragment = (ImagePickerFragment) this.owner;
                Strings.checkNotNullParam(fragment, "this$0");
                // Only the fragment's reference to the preview view is dropped; no view visibility
                // is changed here.
                fragment.previewView = null;
                return Unit.INSTANCE;
        }
    }
}
