/*
 * Handles three popup clicks chosen by kind. Kind 0 switches a game-over popup to its details: it
 * shows the details view, hides the summary, moves the pager to page 1, and puts the parsed HTML
 * into a text view. Kind 1 passes a gallery item's key and position to the repository's selector.
 * Any other kind focuses a feedback text field and calls W on the popup. The roles of owner and
 * extra change between branches.
 */
package app.blitz;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;

import app.selector.fragment.FeedbackPopup;

import app.selector.GalleryImageSelector;

import app.home.rows.GalleryRepository;

import runtime.Strings;

public final class PopupClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    /**
     * Here owner comes first and kind second, unlike the field order.
     */
    public PopupClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which of the merged click handlers runs
        switch (this.kind) {
            case 0:
                GameOverPopup popup = (GameOverPopup) this.owner;
                Strings.checkNotNullParam(popup, "this$0");
                popup.detailsView.setVisibility(View.VISIBLE);
                popup.summaryView.setVisibility(View.INVISIBLE);
                // Index 1 is the pager's second page; the details view is shown first, then the
                // page changes.
                popup.pager.setCurrentItem(1);
                // Html.fromHtml turns the stored markup into styled text before it is set on the
                // TextView passed as extra.
                Spanned spanned = Html.fromHtml(popup.detailsHtml);
                ((TextView) this.extra).setText(spanned);
                return;
            case 1:
                GalleryRepository repository = (GalleryRepository) this.owner;
                Strings.checkNotNullParam(repository, "this$0");
                GalleryRepository.GalleryItem item = (GalleryRepository.GalleryItem) this.extra;
                GalleryImageSelector selector = repository.selector;
                // With no selector set, the click is ignored.
                if (selector != null) {
                    selector.select(item.key, item.position);
                }
                return;
            default:
                // In this branch the roles swap: extra is the popup and owner is the root view
                // that holds the text field.
                FeedbackPopup popup2 = (FeedbackPopup) this.extra;
                Strings.checkNotNullParam(popup2, "this$0");
                ((EditText) ((View) this.owner).findViewById(2131361908)).requestFocus();
                popup2.W();
                return;
        }
    }
}
