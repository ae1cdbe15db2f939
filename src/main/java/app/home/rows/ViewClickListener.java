/*
 * Routes a click by kind to one of three actions. Kind 0 sends the pack item's pack id to the pack
 * adapter's id callback. Kind 1 dismisses a dialog view and then tells the selector activity that
 * the dialog closed. Any other kind shows a view found inside the owner and starts the
 * subscription dialog's action. The owner and row types differ by kind and are cast on each click.
 */
package app.home.rows;

import android.view.View;

import app.selector.actions.SubscriptionAction;
import app.callbacks.GameUiCallback;
import dialogs.SubscriptionDialog;
import app.ui2.DialogView;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object row;

    public ViewClickListener(Object owner, int kind, Object row) {
        this.kind = kind;
        this.owner = owner;
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object row = this.row;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                PackAdapter adapter = (PackAdapter) owner;
                PackAdapter.PackItem item = (PackAdapter.PackItem) row;
                GameUiCallback callback = adapter.packIdCallback;
                if (callback != null) {
                    callback.invoke(item.pack.getId());
                    return;
                }
                return;
            case 1:
                boolean active = SelectorActivity.active;
                DialogView dialogView = (DialogView) owner;
                SelectorActivity activity = (SelectorActivity) row;
                // Dismissal runs before the activity callback, so the activity is notified only
                // after the dialog is gone.
                DialogView.dismiss(dialogView);
                activity.onDialogClosed();
                return;
            default:
                SubscriptionDialog dialog = (SubscriptionDialog) row;
                View progress = ((View) owner).findViewById(2131362266);
                // A view that is not found is skipped, but the action still starts.
                if (progress != null) {
                    // 0 is View.VISIBLE.
                    progress.setVisibility(0);
                }
                SubscriptionAction subscriptionAction = dialog.subscriptionAction;
                // With no action set, only the view is shown.
                if (subscriptionAction != null) {
                    subscriptionAction.start();
                    return;
                }
                return;
        }
    }
}
