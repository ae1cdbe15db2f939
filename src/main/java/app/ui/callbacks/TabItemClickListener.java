/*
 * Maps the first two positions of a list to the confirm dialog's listener: position 0 confirms and
 * position 1 refuses, while any other position is ignored.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;
import kotlin.jvm.internal.Intrinsics;

public final class TabItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Dialog fragment whose listener receives the confirm or refuse call.
     */
    public final ConfirmDialogFragment owner;

    public TabItemClickListener(ConfirmDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View v, int index, long l) {
        final ConfirmDialogFragment frag = this.owner;
        Intrinsics.checkNotNullParameter(frag, "this$0");

        if (index == 0) {
            final ConfirmDialogFragment.ConfirmListener listener = frag.listener;

            if (listener == null) {
                // The listener must be set before the list is tapped; otherwise the call ends with
                // UninitializedPropertyAccessException and neither callback runs.
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }
            listener.onConfirm();
        } else {
            // Positions from 2 upward fall through with no effect.
            if (index == 1) {
                final ConfirmDialogFragment.ConfirmListener listener = frag.listener;
                if (listener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                }

                listener.onRefuse();
            }
        }
    }
}
