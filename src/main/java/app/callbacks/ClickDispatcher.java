/*
 * One View.OnClickListener type serves seven click behaviours, chosen by kind. They close a
 * game-over popup, run a fragment's optional action, open a pack dialog and wire its buttons,
 * switch search and image-picker screens between states, and dismiss a DialogView. target is cast
 * to the type its branch expects, so a mismatched kind and target pair throws ClassCastException
 * on the first click. No branch reads the clicked View.
 */
package app.callbacks;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.picker.DownloadPickerAdapter;
import app.selector.BaseFragment;
import app.selector.GalleryFragment;
import app.selector.GameFragment2;
import app.selector.ImagePickerFragment;
import app.selector.PackDownloadClick;
import app.selector.PackRefreshAction;
import app.selector.SelectorFragment;
import app.selector.actions.SelectorAction;
import app.selector.actions.SelectorMenuAction;
import app.selector.fragment.SwitchClickListener;
import app.selector.model.SearchModel;
import app.ui.CropBinding;
import app.ui.SearchBinding;
import app.ui2.DialogView;
import app.util.Strings;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;

public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; values outside 0 to 5 reach the DialogView dismiss branch.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                final GameActivity activity = (GameActivity) target;
                if (activity.gameOverPopup != null) {
                    DialogView.dismiss(activity.gameOverPopup);
                }

                // The field is cleared after dismissing, so a repeated click finds no popup and
                // does nothing.
                activity.gameOverPopup = null;
                return;
            }
            case 1: {
                final GalleryFragment fragment = (GalleryFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final SelectorAction action = fragment.action;
                // The action is optional; without one the click is ignored.
                if (action != null) {
                    action.run();
                }

                return;
            }
            case 2: {
                final BaseFragment fragment = (BaseFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final DialogView dialog = new DialogView(fragment.L());
                // Each click of this kind builds and stores a new dialog, replacing whatever
                // dialogView held before.
                fragment.dialogView = dialog;
                // The layout must be set before getView below, because the cover and purchase
                // buttons are looked up inside the dialog_pack layout.
                dialog.setLayout(R.layout.dialog_pack);
                ((FrameLayout) fragment.K().findViewById(R.id.popups)).addView(dialog);
                dialog.show();

                final View view = dialog.getView();
                final FrameLayout coverButton = (FrameLayout) view.findViewById(R.id.cover_button);
                final View purchaseButton = (Button) view.findViewById(R.id.purchase_button);
                // The cover button's listener receives both the button itself and the fragment,
                // with mode 1.
                coverButton.setOnClickListener(new SwitchClickListener(coverButton, fragment, 1));
                purchaseButton.setOnClickListener(new PackDownloadClick(dialog, 0));
                // Dismissing the dialog hands control to PackRefreshAction with this fragment.
                dialog.setOnDismiss(new PackRefreshAction(0, fragment));

                return;
            }
            case 3: {
                final GameFragment2 fragment = (GameFragment2) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final SearchBinding binding = fragment.binding;
                // The branch hides the loading view, shows the results, then reloads the model. A
                // missing binding or model throws at that point, after any earlier visibility
                // change has already been applied.
                if (binding == null) {
                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                } else {
                    binding.loading.setVisibility(View.GONE);
                    final SearchBinding binding2 = fragment.binding;
                    if (binding2 != null) {
                        binding2.results.setVisibility(View.VISIBLE);
                        final SearchModel model = fragment.model;
                        if (model != null) {
                            model.reload();
                            return;
                        }
                        Strings.throwUninitializedPropertyAccessException("model");
                        throw null;
                    }
                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                }
            }
            case 4: {
                final SelectorFragment fragment = (SelectorFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final SelectorMenuAction menuAction = fragment.menuAction;
                if (menuAction != null) {
                    menuAction.run();
                }

                return;
            }
            case 5: {
                final ImagePickerFragment fragment = (ImagePickerFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                // The flag is cleared first because the adapter below copies it into
                // selectionMode, so the adapter refreshes with false.
                fragment.multiSelect = false;
                final CropBinding binding3 = fragment.binding;
                if (binding3 == null) {
                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                } else {
                    // The grid is made INVISIBLE rather than GONE, so it keeps its layout space
                    // while the preview, cropper and confirm views are shown.
                    binding3.preview.setVisibility(View.VISIBLE);
                    final CropBinding binding4 = fragment.binding;
                    if (binding4 == null) {
                        Strings.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    } else {
                        binding4.grid.setVisibility(View.INVISIBLE);
                        final CropBinding binding5 = fragment.binding;
                        if (binding5 == null) {
                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        } else {
                            binding5.cropper.setVisibility(View.VISIBLE);
                            final CropBinding binding6 = fragment.binding;
                            if (binding6 != null) {
                                binding6.confirm.setVisibility(View.VISIBLE);
                                final DownloadPickerAdapter adapter = fragment.adapter;
                                // Without an adapter only the visibility changes take effect.
                                if (adapter != null) {
                                    adapter.selectionMode = fragment.multiSelect;
                                    adapter.refresh();
                                }

                                return;
                            }
                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        }
                    }
                }
            }
            default: {
                final DialogView dialog = (DialogView) target;
                Strings.checkNotNullParameter(dialog, "this$0");
                // The dialog is dismissed only while it is showing, so a click on an already
                // closed dialog does nothing.
                if (dialog.showing) {
                    DialogView.dismiss(dialog);
                }

                return;
            }
        }
    }
}
