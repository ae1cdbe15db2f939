/*
 * Handles a click in a pack dialog by first locking the dialog: it makes one view visible and
 * disables both buttons at half opacity. It then starts removing the pack through PacksViewModel.
 * The result goes to a PackRemovalCallback built from the same holder, fragment and pack id.
 */
package app.selector;

import android.view.View;

import app.selector.model.PacksViewModel;
import app.selector.model.RemovePackCoroutine;
import app.ui2.DialogView;
import L4.k_2;
import settings.AppSettings;

public final class PackDownloadClickListener implements View.OnClickListener {

    public final DialogView holder;
    public final GameFragment owner;
    public final String packId;

    public PackDownloadClickListener(DialogView holder, GameFragment owner, String packId) {
        this.holder = holder;
        this.owner = owner;
        this.packId = packId;
    }

    @Override
    public final void onClick(View v) {
        DialogView holder = this.holder;
        GameFragment owner = this.owner;
        k_2.e(owner, "this$0");
        String packId = this.packId;
        k_2.e(packId, "$packId");
        // Both buttons are disabled before the asynchronous removal starts, so a second click
        // cannot start another removal while the first is running.
        holder.getView().findViewById(2131362266).setVisibility(View.VISIBLE);
        View primaryButton = holder.getView().findViewById(2131362219);
        primaryButton.setEnabled(false);
        // On the primary button the fade is applied to an inner view; on the secondary button it
        // is applied to the button itself.
        primaryButton.findViewById(2131362220).setAlpha(0.5F);
        View secondaryButton = holder.getView().findViewById(2131361936);
        secondaryButton.setEnabled(false);
        secondaryButton.setAlpha(0.5F);
        AppSettings settings = AppSettings.instance;
        if (settings == null) {
            k_2.i("instance");
            throw null;
        }
        // True only when online and not in the ~downloaded category. For example, online while in
        // ~downloaded gives false.
        boolean onlineCategory = settings.online && !k_2.a(owner.category, "~downloaded");
        PacksViewModel model = owner.model;
        if (model == null) {
            k_2.i("model");
            throw null;
        }
        // The callback gets the same holder, so it can dismiss this dialog once the result
        // arrives.
        PackRemovalCallback callback = new PackRemovalCallback(holder, owner, packId);
        // removal runs on the view model's scope with the background dispatcher
        D3.c_2.l(androidx.lifecycle.S_2.a(model), V4.P_2.b, null,
                new RemovePackCoroutine(onlineCategory, packId, model, callback, null), 2);
    }
}
