/*
 * Runs one of five click handlers, picked by the integer kind given at construction, against the
 * owner object passed with it. Each branch casts owner to the type it expects, so a kind paired
 * with the wrong owner fails with a ClassCastException on the first click. Three branches read an
 * optional callback off the owner and run it only when it is set. Another closes a dialog view,
 * and another calls R on a popup fragment.
 */
package app.blitz;

import android.view.View;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

import core.Unit;

import app.selector.fragment.PopupDialogFragment;

import app.selector.ImagePickerFragment;

import functions.Action;

import app.selector.actions.BackNavigationAction;

import runtime.Strings;

public final class FooterClickListener implements View.OnClickListener {
    /**
     * Values 0 to 3 pick a specific handler, and any other value falls through to the footer's
     * onClose branch.
     */
    public final int kind;
    /**
     * Its type depends on kind, so the two constructor arguments must be chosen together.
     */
    public final Object owner;

    public FooterClickListener(int kind, Object owner) {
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
                Action<Unit> onShare = popup.onShare;
                // If no share callback is set, the click does nothing.
                if (onShare != null) {
                    onShare.invoke();
                }
                return;
            case 1:
                boolean flag = SelectorActivity.started;
                app.ui2.DialogView.close((app.ui2.DialogView) owner);
                return;
            case 2:
                // Nothing is checked before R, so every click on this view reaches it.
                PopupDialogFragment fragment = (PopupDialogFragment) owner;
                Strings.checkNotNullParam(fragment, "this$0");
                fragment.R();
                return;
            case 3:
                ImagePickerFragment fragment2 = (ImagePickerFragment) owner;
                Strings.checkNotNullParam(fragment2, "this$0");
                BackNavigationAction loader = fragment2.loader;
                // If no loader is set, the click is ignored.
                if (loader != null) {
                    loader.invoke();
                }
                return;
            default:
                int flag2 = PackPreviewFooter.DEFAULT_STATE;
                PackPreviewFooter footer = (PackPreviewFooter) owner;
                Strings.checkNotNullParam(footer, "this$0");
                Action<Unit> onClose = footer.onClose;
                // Any kind outside 0 to 3 ends here, so the owner must be a PackPreviewFooter.
                if (onClose != null) {
                    onClose.invoke();
                }
                return;
        }
    }
}
