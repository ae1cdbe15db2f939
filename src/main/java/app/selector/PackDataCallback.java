/*
 * Takes fetched pack data for a GameFragment, works out which footer the pack preview shows,
 * writes the data into the DialogHelper's preview state and then shows the preview dialog. A null
 * pack or a null preview state only produces a generic error toast. The footer starts as SELECTOR
 * and can become THREE_BUTTONS or PREMIUM only for non-playable packs. It is then forced back to
 * SELECTOR for active premium, for user-category packs or when offline. Each check overwrites
 * type, so the later checks win.
 */
package app.selector;

import android.widget.Toast;

import app.packs.DialogHelper;
import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;
import K4.l_2;
import L4.k_2;
import puzzle.support.GalleryCatalog;
import settings.AppSettings;
import x4.i_2;

public final class PackDataCallback implements l_2 {

    /**
     * Supplies the preview state that is read, filled in and then applied back.
     */
    public final DialogHelper state;
    public final String packId;
    /**
     * Copied into the preview state's position.
     */
    public final int slot;
    public final GameFragment owner;

    public PackDataCallback(DialogHelper state, String packId, int slot, GameFragment owner) {
        this.state = state;
        this.packId = packId;
        this.slot = slot;
        this.owner = owner;
    }

    @Override
    public final Object i(Object obj) {
        GetPacksResponse.PackData pack = (GetPacksResponse.PackData) obj;
        String packId = this.packId;
        k_2.e(packId, "$packId");
        GameFragment owner = this.owner;
        k_2.e(owner, "this$0");
        DialogHelper state = this.state;
        DialogHelper.PackPreviewState pState = state.getState();
        if (pack == null || pState == null) {
            Toast.makeText(owner.h(), owner.m().getString(R.string.err_msg_generic), Toast.LENGTH_SHORT).show();
        } else {
            pState.pack = pack;
            PackPreviewFooter.PreviewMode type = PackPreviewFooter.PreviewMode.SELECTOR;
            if (!k_2.a(pack.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                // Token and ad-or-token costs both lead to the three-button footer.
                if (k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_TOKENS()) || k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_AD_OR_TOKENS())) {
                    type = PackPreviewFooter.PreviewMode.THREE_BUTTONS;
                }
                // This check runs after the cost check, so a non-playable tokens pack with 6
                // images ends as PREMIUM, while one with exactly 5 images stays THREE_BUTTONS.
                if (pack.getImgs().size() > 5) {
                    type = PackPreviewFooter.PreviewMode.PREMIUM;
                }
            }
            PremiumManager.instance.getClass();
            PremiumManager.PremiumData pd = PremiumManager.premiumData;
            // Active premium overrides any paid footer chosen above.
            if (pd != null && pd.getActive()) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            if (GalleryCatalog.userCategories.contains(packId)) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            AppSettings settings = AppSettings.instance;
            if (settings == null) {
                k_2.i("instance");
                throw null;
            }
            // Offline mode always shows the plain selector footer, whatever the pack costs.
            if (!settings.online) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            // The online flag is copied into the state whether or not it changed the footer.
            pState.online = settings.online;
            pState.footerType = type;
            pState.position = this.slot;
            state.applyState(pState);

            // The dialog's U is called with tag pp_fragment only when owner.f(), its w() and
            // packPreviewDialog are all non-null. Otherwise the state is applied but this call is
            // skipped.
            j0.g_2 activity = owner.f();
            j0.s_2 fragmentManager = null;
            if (activity != null) {
                fragmentManager = activity.w();
            }
            if (fragmentManager != null) {
                j0.a_2 packPreviewDialog = owner.packPreviewDialog;
                if (packPreviewDialog != null) {
                    packPreviewDialog.U(fragmentManager, "pp_fragment");
                }
            }
        }
        return i_2.a;
    }
}
