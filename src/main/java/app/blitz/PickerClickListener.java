/*
 * Runs one of seven click handlers chosen by kind against an owner cast to the matching type.
 * Several branches just run an optional callback or close a dialog. The packs branch calls
 * V(true), hides the content, shows progress and hides retry. The image picker branch hides a hint
 * and starts a pick intent, falling back to a toast if no app can handle it. When a view binding
 * is missing, the handler throws through throwUninitialized with "viewBinding" instead of
 * continuing.
 */
package app.blitz;

import app.ui.CropBinding;
import app.ui.PacksFragmentBinding;

import app.callbacks.DeferredAction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import core.Unit;

import app.selector.fragment.PopupDialogFragment;

import fragments.BaseFragment;
import app.selector.ImagePickerFragment;

import functions.Action;

import app.packs.PackListHost;

import runtime.Strings;

public final class PickerClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public PickerClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Object owner = this.owner;
        // kind selects which of the merged click handlers runs
        switch (this.kind) {
            case 0:
                BlitzResultPopup popup = (BlitzResultPopup) owner;
                Strings.checkNotNullParam(popup, "this$0");
                Action<Unit> onExit = popup.onExit;
                // With no exit callback set, the click does nothing.
                if (onExit != null) {
                    onExit.invoke();
                }
                return;
            case 1:
                boolean flag = SelectorActivity.started;
                app.ui2.DialogView.close((app.ui2.DialogView) owner);
                return;
            case 2:
                PopupDialogFragment fragment = (PopupDialogFragment) owner;
                Strings.checkNotNullParam(fragment, "this$0");
                DeferredAction deferred = fragment.userInfo;
                // userInfo runs before R, so it acts while R has not yet been called; if userInfo
                // is null, only R runs.
                if (deferred != null) {
                    deferred.invoke();
                }
                fragment.R();
                return;
            case 3:
                BaseFragment fragment2 = (BaseFragment) owner;
                Strings.checkNotNullParam(fragment2, "this$0");
                // V runs before any binding is checked, so it still runs when the binding turns
                // out to be missing.
                fragment2.V(true);
                PacksFragmentBinding binding = fragment2.binding;
                // The binding field is read again before each step. A null at any read ends the
                // handler with an exception, and visibility changes already made stay as they are.
                if (binding != null) {
                    helpers.ViewUtils.setVisible(binding.contentView, false);
                    PacksFragmentBinding binding2 = fragment2.binding;
                    if (binding2 != null) {
                        binding2.progressView.setVisibility(View.VISIBLE);
                        PacksFragmentBinding binding3 = fragment2.binding;
                        if (binding3 != null) {
                            // INVISIBLE keeps the retry view's space in the layout, unlike GONE.
                            binding3.retryView.setVisibility(View.INVISIBLE);
                        } else {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                    } else {
                        Strings.throwUninitialized("viewBinding");
                        throw null;
                    }
                } else {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }
                return;
            case 4:
                ImagePickerFragment fragment3 = (ImagePickerFragment) owner;
                Strings.checkNotNullParam(fragment3, "this$0");
                CropBinding binding4 = fragment3.binding;
                if (binding4 != null) {
                    // The hint is hidden before the intent is started, so it stays hidden even if
                    // starting the intent fails.
                    binding4.hintView.setVisibility(View.INVISIBLE);
                    // This asks for any activity that can pick an item from the external images
                    // collection.
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        // 899 is the request code handed to Q along with the intent.
                        fragment3.Q(intent, 899);
                    } catch (ActivityNotFoundException e) {
                        // Runs when no installed app handles the pick intent, so the user sees a
                        // short message instead of a crash.
                        Toast.makeText(fragment3.h(), fragment3.m().getString(2131821064), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }
                return;
            case 5:
                int flag2 = PackPreviewFooter.DEFAULT_STATE;
                PackPreviewFooter footer = (PackPreviewFooter) owner;
                Strings.checkNotNullParam(footer, "this$0");
                // With no confirm callback set, the click does nothing.
                Action<Unit> confirm = footer.onConfirm;
                if (confirm != null) {
                    confirm.invoke();
                }
                return;
            default:
                // Kinds above 5, and any other value not handled above, close the host as a dialog
                // view.
                PackListHost host = (PackListHost) owner;
                Strings.checkNotNullParam(host, "this$0");
                app.ui2.DialogView.close(host);
                return;
        }
    }
}
