/*
 * Handles the response to a request for a blitz message id. It re-enables the share button on
 * every result, then either starts an image share using the blitz uid and the returned message id,
 * or shows the response's error text in a long toast.
 */
package app.selector;

import android.widget.Toast;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import app.support.ShareHelper;
import app.ui.PuzzleDetailBinding;

/**
 * Holds the blitz whose share is being prepared, and the activity object used both to share and to
 * show the toast.
 */
public final class BlitzMessageObserver implements Observer {
    public final androidx.lifecycle.x_2 liveData;
    public final EditorFragment fragment;
    public final j0.g_2 session;
    public final GetBlitzResponse.BlitzData blitzData;

    public BlitzMessageObserver(androidx.lifecycle.x_2 mediatorLiveData, EditorFragment editorFragment, j0.g_2 activity, GetBlitzResponse.BlitzData blitzData) {
        this.liveData = mediatorLiveData;
        this.fragment = editorFragment;
        this.session = activity;
        this.blitzData = blitzData;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        GetBlitzMessageIdResponse getBlitzMessageIdResponse = (GetBlitzMessageIdResponse) obj;
        androidx.lifecycle.w liveData = this.liveData;
        EditorFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        j0.g_2 session = this.session;
        liveData.i(fragment.o());
        PuzzleDetailBinding binding = fragment.viewBinding;
        if (binding != null) {
            // The share button is restored (alpha 1, clickable) before the result is checked, so a
            // failed request also makes it usable again.
            binding.shareButton.setAlpha(1.0f);
            PuzzleDetailBinding binding2 = fragment.viewBinding;
            if (binding2 != null) {
                binding2.shareButton.setClickable(true);
                if (getBlitzMessageIdResponse.getError() == null) {
                    // The uid comes from the blitz captured when this observer was built, not from
                    // the fragment's current blitz data.
                    ShareHelper.shareImage(session, this.blitzData.getUid(), getBlitzMessageIdResponse.getMessage_id());
                } else {
                    Toast.makeText(session, getBlitzMessageIdResponse.getError_text(), 1).show();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            throw null;
        }
    }
}
