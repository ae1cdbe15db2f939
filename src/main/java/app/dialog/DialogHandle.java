/*
 * Shows, dismisses and reports visibility of a dialog and its content.
 */
package app.dialog;

import widget.DialogContent;

public interface DialogHandle {
    boolean isVisible();
    void show();
    void dismiss();
    DialogContent getContent();
}
