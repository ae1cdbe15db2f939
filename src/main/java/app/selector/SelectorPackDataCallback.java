/*
 * Follows the same flow as PackDataCallback, but for a GameFragment2. It fills the DialogHelper's
 * preview state with the fetched pack, picks the footer, applies the state and shows the preview
 * dialog. A null pack or a null state only produces a generic error toast. The footer can be
 * raised from SELECTOR to THREE_BUTTONS or PREMIUM only for non-playable packs. Premium, user
 * categories and offline mode then each force it back to SELECTOR, in that order.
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

public final class SelectorPackDataCallback implements l_2 {

    /**
     * Its state is read at the start and written back through applyState.
     */
    public final DialogHelper state;
    public final String packId;
    /**
     * Becomes the position stored in the preview state.
     */
    public final int slot;
    public final GameFragment2 owner;

    public SelectorPackDataCallback(DialogHelper state, String packId, int slot, GameFragment2 owner) {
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
        GameFragment2 owner = this.owner;
        k_2.e(owner, "this$0");
        DialogHelper state = this.state;
        DialogHelper.PackPreviewState pState = state.getState();
        if (pack == null || pState == null) {
            Toast.makeText(owner.h(), owner.m().getString(R.string.err_msg_generic), Toast.LENGTH_SHORT).show();
        } else {
            pState.pack = pack;
            PackPreviewFooter.PreviewMode type = PackPreviewFooter.PreviewMode.SELECTOR;
            if (!k_2.a(pack.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                // Packs that cost tokens, or an ad or tokens, get the three-button footer.
                if (k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_TOKENS()) || k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_AD_OR_TOKENS())) {
                    type = PackPreviewFooter.PreviewMode.THREE_BUTTONS;
                }
                // Because this runs after the cost check, more than 5 images overrides
                // THREE_BUTTONS. For example, a tokens pack with 7 images shows PREMIUM.
                if (pack.getImgs().size() > 5) {
                    type = PackPreviewFooter.PreviewMode.PREMIUM;
                }
            }
            PremiumManager.instance.getClass();
            PremiumManager.PremiumData pd = PremiumManager.premiumData;
            if (pd != null && pd.getActive()) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            // The pack id, not the pack data, is checked against the user categories.
            if (GalleryCatalog.userCategories.contains(packId)) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            AppSettings settings = AppSettings.instance;
            if (settings == null) {
                k_2.i("instance");
                throw null;
            }
            // Offline always gives SELECTOR; the actual online value is still copied into the
            // state below.
            if (!settings.online) {
                type = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            pState.online = settings.online;
            pState.footerType = type;
            pState.position = this.slot;
            state.applyState(pState);

            // The dialog's U is called with tag pp_fragment only if owner.f(), its w() and
            // packPreviewDialog are all non-null. Otherwise the state stays applied without this
            // call.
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
