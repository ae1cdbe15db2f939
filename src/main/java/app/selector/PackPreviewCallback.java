/*
 * Takes fetched pack data for one of two fragments, picked by kind. Kind 0 serves FilterFragment;
 * any other kind serves SelectorFragment. Both branches copy the pack into the fragment's current
 * preview state, choose a footer mode, store the position and online flag, and apply the state
 * through the fragment's packPreview. A null pack or a null state produces a generic error toast
 * instead. Kind 0 writes its mode into the object passed as extra and always marks the state
 * online. The other branch starts from SELECTOR and also checks user categories and the online
 * setting. Neither branch shows the dialog itself.
 */
package app.selector;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.packs.DialogHelper;
import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;
import K4.l_2;
import L4.k_2;
import L4.t;
import puzzle.support.GalleryCatalog;
import settings.AppSettings;
import x4.i_2;

import java.io.Serializable;

public final class PackPreviewCallback implements l_2 {

    /**
     * Kind 0 selects FilterFragment; every other value selects SelectorFragment.
     */
    public final int kind;
    public final Fragment fragment;
    /**
     * For kind 0 this is a t whose field r carries the footer mode; for other kinds it is the pack
     * id String. A mismatch with kind fails at the cast in i.
     */
    public final Serializable extra;
    public final int position;

    /**
     * kind is the last constructor parameter, although it is the first field.
     */
    public PackPreviewCallback(Fragment fragment, Serializable extra, int position, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.extra = extra;
        this.position = position;
    }

    @Override
    public final Object i(Object obj) {
        switch (this.kind) {
            case 0:
                FilterFragment owner = (FilterFragment) this.fragment;
                GetPacksResponse.PackData pack = (GetPacksResponse.PackData) obj;
                k_2.e(owner, "this$0");
                // r is not reset in this branch, so when no check below matches, the mode it
                // already held is kept. For example, a playable pack keeps whatever r held before
                // the call.
                t typeRef = (t) this.extra;
                DialogHelper dialogHelper = owner.packPreview;
                DialogHelper.PackPreviewState pState = dialogHelper != null ? dialogHelper.getState() : null;
                if (pack == null || pState == null) {
                    Toast.makeText(owner.h(), owner.m().getString(R.string.err_msg_generic), Toast.LENGTH_SHORT).show();
                } else {
                    pState.pack = pack;
                    // Only this branch clears pendingRequest.
                    pState.pendingRequest = null;
                    if (!k_2.a(pack.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                        if (k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_TOKENS()) || k_2.a(pack.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_AD_OR_TOKENS())) {
                            typeRef.r = PackPreviewFooter.PreviewMode.THREE_BUTTONS;
                        }
                        if (pack.getImgs().size() > 5) {
                            typeRef.r = PackPreviewFooter.PreviewMode.PREMIUM;
                        }
                        // Here the premium check sits inside the non-playable block, so it never
                        // changes r for a playable pack.
                        PremiumManager.instance.getClass();
                        PremiumManager.PremiumData pd = PremiumManager.premiumData;
                        if (pd != null && pd.getActive()) {
                            typeRef.r = PackPreviewFooter.PreviewMode.SELECTOR;
                        }
                    }
                    // Online is forced to true here, without reading AppSettings.
                    pState.online = true;
                    // A value in r that is not a PreviewMode throws ClassCastException at this
                    // cast.
                    PackPreviewFooter.PreviewMode previewMode = (PackPreviewFooter.PreviewMode) typeRef.r;
                    k_2.e(previewMode, "type");
                    pState.footerType = previewMode;
                    pState.position = this.position;
                    // packPreview is read again, so when it is null at this point the filled state
                    // is not applied.
                    DialogHelper dialogHelper2 = owner.packPreview;
                    if (dialogHelper2 != null) {
                        dialogHelper2.applyState(pState);
                    }
                }
                return i_2.a;
            default:
                SelectorFragment owner2 = (SelectorFragment) this.fragment;
                GetPacksResponse.PackData pack2 = (GetPacksResponse.PackData) obj;
                k_2.e(owner2, "this$0");
                String packId = (String) this.extra;
                k_2.e(packId, "$packId");
                DialogHelper dialogHelper3 = owner2.packPreview;
                DialogHelper.PackPreviewState pState2 = dialogHelper3 != null ? dialogHelper3.getState() : null;
                if (pack2 == null || pState2 == null) {
                    Toast.makeText(owner2.h(), owner2.m().getString(R.string.err_msg_generic), Toast.LENGTH_SHORT).show();
                } else {
                    pState2.pack = pack2;
                    // Starting from SELECTOR means a playable pack always ends as SELECTOR,
                    // because every later override also sets SELECTOR.
                    PackPreviewFooter.PreviewMode type = PackPreviewFooter.PreviewMode.SELECTOR;
                    if (!k_2.a(pack2.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                        if (k_2.a(pack2.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_TOKENS()) || k_2.a(pack2.getCost().getType(), GetPacksResponse.PackCost.Companion.getTYPE_AD_OR_TOKENS())) {
                            type = PackPreviewFooter.PreviewMode.THREE_BUTTONS;
                        }
                        if (pack2.getImgs().size() > 5) {
                            type = PackPreviewFooter.PreviewMode.PREMIUM;
                        }
                    }
                    // Unlike kind 0, the premium override here runs for every pack, playable or
                    // not.
                    PremiumManager.instance.getClass();
                    PremiumManager.PremiumData pd = PremiumManager.premiumData;
                    if (pd != null && pd.getActive()) {
                        type = PackPreviewFooter.PreviewMode.SELECTOR;
                    }
                    // Packs listed in the user categories are never shown with a paid footer.
                    if (GalleryCatalog.userCategories.contains(packId)) {
                        type = PackPreviewFooter.PreviewMode.SELECTOR;
                    }
                    AppSettings settings = AppSettings.instance;
                    if (settings == null) {
                        k_2.i("instance");
                        throw null;
                    }
                    // Offline always falls back to the selector footer, and the real online flag
                    // is stored below.
                    if (!settings.online) {
                        type = PackPreviewFooter.PreviewMode.SELECTOR;
                    }
                    pState2.online = settings.online;
                    pState2.footerType = type;
                    pState2.position = this.position;
                    DialogHelper dialogHelper4 = owner2.packPreview;
                    if (dialogHelper4 != null) {
                        dialogHelper4.applyState(pState2);
                    }
                }
                return i_2.a;
        }
    }
}
