/*
 * Dispatches a two-argument Kotlin function call by kind: either a clicked-item refresh on a
 * SettingsFragment, or a category event on a SelectorActivity. The category branch refreshes the
 * downloaded tab, updates the user tag from the first image, or resets the category filter,
 * depending on the id. Arguments are cast to the types each branch expects, and both branches
 * return Unit.
 */
package app.ui.callbacks;

import android.view.View;
import app.ui.ViewBindingHolder;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import puzzle.support.GalleryCatalog;

import java.util.List;

public final class SelectorDispatchCallback implements Function2 {

    /**
     * 0 means target is a SettingsFragment and the arguments are a View and an Integer index; any
     * other value means target is a SelectorActivity and the arguments are a category id and an
     * image list.
     */
    public final int kind;

    public final Object target;

    public SelectorDispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                final View v = (View) first;
                final int index = (int) second;
                final SettingsFragment frag = (SettingsFragment) target;
                Intrinsics.checkNotNullParameter(frag, "this$0");
                // The view is only null-checked; the refresh uses the index alone.
                Intrinsics.checkNotNullParameter(v, "<unused var>");
                frag.updateItem(index);
                return Unit.INSTANCE;
            }
            default: {
                final String catId = (String) first;
                final List<String> userImages = (List<String>) second;
                final SelectorActivity activity = (SelectorActivity) target;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null id is rejected before the string switch, which would otherwise throw
                // NullPointerException itself.
                Intrinsics.checkNotNullParameter(catId, "catId");

                switch (catId) {
                    case "~downloaded": {
                        final ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            // Both special categories need the activity's view binding; when it is
                            // unset, this throws UninitializedPropertyAccessException.
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }
                        binding.panels.getCategoriesTab()
                                .refreshDownloaded();
                        break;
                    }
                    case "~USER": {
                        final ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }
                        // A null or empty list passes null to extractImageId; otherwise only
                        // element 0 is used.
                        binding.panels.getCategoriesTab()
                                .updateUserTag(GalleryCatalog.extractImageId(userImages != null
                                        ? CollectionsKt.getOrNull(userImages, 0)
                                        : null));
                        break;
                    }
                    // "*" changes only the filter field and touches no views; other ids do
                    // nothing.
                    case "*":
                        activity.categoryFilter = SelectorActivity.CategoryFilter.ALL;
                        break;
                    default:
                        break;
                }

                return Unit.INSTANCE;
            }
        }
    }
}
