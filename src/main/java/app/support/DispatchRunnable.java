/*
 * Runnable that picks one of four actions by caseIndex and casts target to the matching type, so
 * the two constructor arguments must agree. The actions are: report false to a finish callback,
 * rebuild an activity's options menu, hide a picker overlay, or write a queue of strings to shared
 * preferences.
 */
package app.support;

import android.content.SharedPreferences;
import android.view.View;

import app.selector.ImagePickerFragment;
import app.ui.CropBinding;

import o3.D_2;

public final class DispatchRunnable implements Runnable {
    public final int caseIndex;
    public final Object target;

    public DispatchRunnable(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any index other than 0, 1 or 2 falls to the default case, which expects a D_2 target.
        switch (this.caseIndex) {
            case 0:
                K4.l_2 callback = (K4.l_2) this.target;
                L4.k_2.e(callback, "$onFinish");
                callback.i(Boolean.FALSE);
                return;
            case 1:
                int i = d.h_2.K;
                d.h_2 activity = (d.h_2) this.target;
                L4.k_2.e(activity, "this$0");
                activity.invalidateOptionsMenu();
                return;
            case 2:
                ImagePickerFragment fragment = (ImagePickerFragment) this.target;
                CropBinding cropBinding = fragment.binding;
                // A null binding ends in L4.k_2.i("viewBinding") followed by throw null, so the
                // run stops with an exception before reaching the overlay.
                if (cropBinding == null) {
                    L4.k_2.i("viewBinding");
                    throw null;
                }
                View view = cropBinding.overlayView;
                if (view != null) {
                    // 4 is View.INVISIBLE, so the overlay keeps its place in the layout but is not
                    // drawn; the fragment is told afterwards.
                    view.setVisibility(4);
                }
                ImagePickerFragment.onOverlayHidden(fragment);
                return;
            default:
                D_2 queue = (D_2) this.target;
                // Synchronizes on the entry list, so other code that locks it as well cannot
                // change it during the loop.
                synchronized (queue.d) {
                    // Stores the queue as one string, each entry followed by the separator.
                    SharedPreferences.Editor editor = queue.a.edit();
                    String key = queue.b;
                    StringBuilder builder = new StringBuilder();
                    for (String entry : queue.d) {
                        builder.append(entry);
                        builder.append(queue.c);
                    }
                    // commit() writes synchronously. For example, entries "a" and "b" with
                    // separator "," are stored as "a,b,", trailing separator included.
                    editor.putString(key, builder.toString()).commit();
                }
                return;
        }
    }
}
