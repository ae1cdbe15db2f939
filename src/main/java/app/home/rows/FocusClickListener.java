/*
 * Dispatches a click by kind. Kind 0 passes a gallery item's image and position to the
 * repository's image selector when one is set. Any other kind focuses a text field found in the
 * owner view and asks the feedback popup to show the keyboard.
 */
package app.home.rows;

import android.view.View;
import android.widget.EditText;

import app.selector.fragment.FeedbackPopup;
import app.selector.GalleryImageSelector;

public final class FocusClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object row;

    public FocusClickListener(Object owner, int kind, Object row) {
        this.kind = kind;
        this.owner = owner;
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object row = this.row;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                GalleryRepository repository = (GalleryRepository) owner;
                GalleryRepository.GalleryItem item = (GalleryRepository.GalleryItem) row;
                GalleryImageSelector selector = repository.imageSelector;
                if (selector != null) {
                    // The boxed Integer is passed without unboxing.
                    Integer position = item.position;
                    selector.select(item.image, position);
                    return;
                }
                return;
            default:
                FeedbackPopup popup = (FeedbackPopup) row;
                // If the id is not in owner's view tree, findViewById returns null and the next
                // line throws.
                EditText editText = (EditText) ((View) owner).findViewById(2131362052);
                // The field is focused first so that it is the target when the keyboard opens.
                editText.requestFocus();
                popup.showKeyboard();
                return;
        }
    }
}
