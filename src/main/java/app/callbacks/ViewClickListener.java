/*
 * Handles three kinds of click around dialogs, chosen by kind. Kind 0 dismisses the DialogView
 * held as target. Kind 1 opens a new PackDialogView over an editor fragment. Any other kind puts a
 * dialog helper's preview footer into preloader mode.
 */
package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.packs.DialogHelper;
import app.packs.PackDialogView;
import app.selector.EditorFragment;
import app.ui2.DialogView;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import kotlin.jvm.internal.Intrinsics;

public final class ViewClickListener implements View.OnClickListener {
    // Selects which of the actions below this instance runs.
    public final int kind;
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                boolean flag = GameActivity.staticFlag;
                // Kind 0 casts without a null check, so target must be a DialogView.
                DialogView.dismiss((DialogView) this.target);
                break;
            case 1:
                EditorFragment editorFragment = (EditorFragment) this.target;
                Intrinsics.checkNotNullParameter(editorFragment, "this$0");
                // The dialog is built from L() and added to the view returned by M(), which must
                // be a ConstraintLayout or the cast fails. show() is called only after the dialog
                // has been added.
                DialogView dialogView = new PackDialogView(editorFragment.L());
                ((ConstraintLayout) editorFragment.M()).addView(dialogView);
                dialogView.show();
                break;
            default:
                DialogHelper dialogHelper = (DialogHelper) this.target;
                Intrinsics.checkNotNullParameter(dialogHelper, "this$0");
                dialogHelper.previewFooter.setMode(PackPreviewFooter.PreviewMode.PRELOADER);
                break;
        }
    }
}
