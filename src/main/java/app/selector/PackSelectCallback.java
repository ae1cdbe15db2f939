/*
 * Handles the pack details returned after a pack is chosen in the selector and reconfigures the
 * preview dialog accordingly. On a missing result or missing dialog state it only shows a short
 * toast. Otherwise it stores the pack in the dialog state, picks a footer mode, records the
 * auto-unlock flag and list position, and redraws the dialog.
 */
package app.selector;

import android.widget.Toast;

import app.packs.DialogHelper;
import app.settings.AppSettings;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;
import puzzle.support.GalleryCatalog;

import L4.k_2;
import x4.i_2;

public final class PackSelectCallback implements K4.l_2 {
    public final SelectorFragment fragment;
    public final GetPacksResponse.PackData pack;
    public final int position;

    public PackSelectCallback(
            SelectorFragment fragment,
            GetPacksResponse.PackData pack,
            int i) {
        this.fragment = fragment;
        this.pack = pack;
        this.position = i;
    }

    @Override // K4.l_2
    public final Object i(Object obj) {
        GetPacksResponse.PackData pack = (GetPacksResponse.PackData) obj;
        SelectorFragment selectorFragment = this.fragment;
        k_2.e(selectorFragment, "this$0");
        GetPacksResponse.PackData pack2 = this.pack;
        k_2.e(pack2, "$pack");
        DialogHelper dialogHelper = selectorFragment.dialogHelper;
        DialogHelper.PackPreviewState state = dialogHelper != null ? dialogHelper.getState() : null;
        // A null pack or a dialog without state counts as failure, and nothing in the dialog
        // changes.
        if (pack == null || state == null) {
            Toast.makeText(selectorFragment.h(), selectorFragment.m().getString(2131821056), 0).show();
        } else {
            state.pack = pack;
            PackPreviewFooter.PreviewMode previewMode = PackPreviewFooter.PreviewMode.SELECTOR;
            PackPreviewFooter.PreviewMode mode = previewMode;
            // A playable pack keeps SELECTOR. Otherwise, tokens or ad-or-tokens cost gives
            // THREE_BUTTONS, and more than five images overrides that with PREMIUM. For example, a
            // non-playable token pack with 8 images ends up PREMIUM.
            if (!k_2.a(pack.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                GetPacksResponse.PackCost.Companion companion = GetPacksResponse.PackCost.Companion;
                mode = k_2.a(pack.getCost().getType(), companion.getTYPE_TOKENS()) || k_2.a(pack.getCost().getType(), companion.getTYPE_AD_OR_TOKENS()) ? PackPreviewFooter.PreviewMode.THREE_BUTTONS : previewMode;
                if (pack.getImgs().size() > 5) {
                    mode = PackPreviewFooter.PreviewMode.PREMIUM;
                }
            }
            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
            // Active premium, the tapped pack's id appearing in userCategories, or auto-unlock
            // being off each forces SELECTOR, whatever was chosen above.
            if (premiumData != null && premiumData.getActive()) {
                mode = previewMode;
            }
            // The membership check uses the pack captured at construction, not the fetched one.
            if (GalleryCatalog.userCategories.contains(pack2.getId())) {
                mode = previewMode;
            }
            AppSettings appSettings = AppSettings.instance;
            if (appSettings == null) {
                k_2.i("instance");
                throw null;
            }
            boolean autoUnlock = appSettings.autoUnlock;
            if (!autoUnlock) {
                mode = previewMode;
            }
            state.autoUnlock = autoUnlock;
            // The state's pack, footer mode, auto-unlock flag and position are all set before
            // showState, which draws from that state.
            state.footerMode = mode;
            state.position = this.position;
            DialogHelper dialogHelper2 = selectorFragment.dialogHelper;
            if (dialogHelper2 != null) {
                dialogHelper2.showState(state);
            }
        }
        return i_2.a;
    }
}
