/*
 * Adapts a two-argument Kotlin function call to one of two UI reactions, chosen by kind. One
 * reaction stores a color and zoom pair on a SettingsFragment and passes it on to that fragment's
 * game menu controller. The other handles a category event on a SelectorActivity. The caller fixes
 * kind and target at construction, and invoke casts both arguments and the target to the types
 * that branch expects. Every path returns Unit.
 */
package app.ui.callbacks;

import app.ui.ViewBindingHolder;
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuController;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import puzzle.support.GalleryCatalog;

import java.util.List;

public final class DispatchCallback implements Function2 {

    /**
     * Branch selector for invoke. With 0, target is a SettingsFragment and the arguments are an
     * Integer color and a Float zoom. With any other value, target is a SelectorActivity and the
     * arguments are a category id and a list of image strings.
     */
    public final int kind;

    public final Object target;

    public DispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                // Unboxing casts: a null or differently typed argument throws here, before any
                // fragment state changes.
                final int color = (int) first;
                final float zoom = (float) second;
                final SettingsFragment frag = (SettingsFragment) target;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                // The values are stored on the fragment even when no controller is attached; only
                // the controller call is skipped.
                frag.curColor = color;
                frag.brightness = zoom;

                final GameMenuController controller = frag.controller;
                if (controller != null) {
                    // Invoke receives (color, zoom), but the controller takes zoom first.
                    controller.applyZoom(zoom, color);
                }

                return Unit.INSTANCE;
            }
            default: {
                final String catId = (String) first;
                final List<String> userImages = (List<String>) second;
                final SelectorActivity activity = (SelectorActivity) target;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Rejecting a null id here keeps the string switch below from throwing its own
                // NullPointerException.
                Intrinsics.checkNotNullParameter(catId, "catId");

                switch (catId) {
                    case "~downloaded": {
                        final ViewBindingHolder binding = activity.viewBinding;
                        if (binding == null) {
                            // A null binding ends the call with
                            // UninitializedPropertyAccessException, so these cases need the
                            // activity's views to be set up first.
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
                        // getOrNull yields null for an empty list, and a null list also passes
                        // null. For ["a", "b"], only "a" reaches extractImageId.
                        binding.panels.getCategoriesTab()
                                .updateUserTag(GalleryCatalog.extractImageId(userImages != null
                                        ? CollectionsKt.getOrNull(userImages, 0)
                                        : null));
                        break;
                    }
                    // The all-categories marker only resets the filter; unrecognised ids reach
                    // default and change nothing.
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
