/*
 * Callback that receives the loaded data for one pack and opens its preview. It picks a footer
 * mode from the pack's status, cost type and image count, and from the premium settings. It stores
 * the pack, the premium flag, the mode and the slot in the DialogHelper's state before calling
 * showPackPreview. It then passes the fragment manager of the host's session to detailPanel.U with
 * the tag "pp_fragment". Missing pack data or a missing state only produces a short toast.
 */
package app.selector;

import android.widget.Toast;

import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import puzzle.support.GalleryCatalog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.packs.DialogHelper;
import support.AppSettings;

/**
 * Holds the pack id, the slot and the DialogHelper captured when the preview was requested, and
 * the SelectorFragment that hosts them.
 */
public final class PackPreviewCallback2 implements Function1<Object, Object> {

    public final String packId;

    public final SelectorFragment host;

    public final int slot;

    public final DialogHelper viewModel;

    public PackPreviewCallback2(DialogHelper dialogHelper, String str, int i, SelectorFragment selectorFragment) {
        this.viewModel = dialogHelper;
        this.packId = str;
        this.slot = i;
        this.host = selectorFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        GetPacksResponse.PackData component = (GetPacksResponse.PackData) obj;
        String str = packId;
        Intrinsics.checkNotNullParameter(str, "$packId");
        SelectorFragment selectorFragment = host;
        Intrinsics.checkNotNullParameter(selectorFragment, "this$0");
        DialogHelper dialogHelper = viewModel;
        DialogHelper.PackPreviewState state = dialogHelper.getState();
        // With no pack data or no preview state, a short toast (0) is shown and nothing else
        // happens.
        if (component == null || state == null) {
            Toast.makeText(selectorFragment.h(), selectorFragment.m().getString(2131821056), 0).show();
        } else {
            state.pack = component;
            PackPreviewFooter.PreviewMode previewMode = PackPreviewFooter.PreviewMode.SELECTOR;
            // Modes other than SELECTOR are considered only for packs whose status is not the
            // playable status.
            if (!Intrinsics.areEqual(component.getStatus(), GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE())) {
                String type = component.getCost().getType();
                GetPacksResponse.PackCost.Companion companion = GetPacksResponse.PackCost.Companion;
                // Packs that cost tokens, or an ad or tokens, get THREE_BUTTONS.
                if (Intrinsics.areEqual(type, companion.getTYPE_TOKENS()) || Intrinsics.areEqual(component.getCost().getType(), companion.getTYPE_AD_OR_TOKENS())) {
                    previewMode = PackPreviewFooter.PreviewMode.THREE_BUTTONS;
                }
                // Any pack with more than 5 images gets PREMIUM, overriding THREE_BUTTONS. A
                // locked token pack with 6 images ends up as PREMIUM.
                if (component.getImgs().size() > 5) {
                    previewMode = PackPreviewFooter.PreviewMode.PREMIUM;
                }
            }
            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
            // An active premium subscription, or a pack id in GalleryCatalog.userCategories,
            // forces SELECTOR again, whatever was chosen above.
            if (premiumData != null && premiumData.getActive()) {
                previewMode = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            if (GalleryCatalog.userCategories.contains(str)) {
                previewMode = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            AppSettings appSettings = AppSettings.instance;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            PackPreviewFooter.PreviewMode mode;
            // When the premium flag in AppSettings is off, the mode is always SELECTOR. So the
            // chosen mode is used only when that flag is set.
            if (appSettings.premium) {
                mode = previewMode;
            } else {
                mode = PackPreviewFooter.PreviewMode.SELECTOR;
            }
            state.premium = appSettings.premium;
            // All four state fields are written before showPackPreview receives the state.
            state.mode = mode;
            state.slot = slot;
            dialogHelper.showPackPreview(state);
            j0.s_2 fragmentManager = null;
            j0.g_2 session = selectorFragment.f();
            if (session != null) {
                fragmentManager = session.w();
            }
            // The panel is handed over only when the host has a session, that session yields a
            // fragment manager, and detailPanel is set. In any other case the state is updated but
            // no panel call is made.
            if (fragmentManager != null) {
                j0.a_2 dialog = selectorFragment.detailPanel;
                if (dialog != null) {
                    dialog.U(fragmentManager, "pp_fragment");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
