/*
 * Forwards a tag row click to the gallery adapter's tag-row handler, but only while the adapter's
 * view state exists and is selected; otherwise the click does nothing.
 */
package app.home.rows;

import android.view.View;

import app.selector.ItemClickHandler;

public final class ItemClickListener implements View.OnClickListener {
    public final GalleryAdapter owner;
    public final HomeRowAdapter.TagRow item;

    public ItemClickListener(GalleryAdapter owner, HomeRowAdapter.TagRow item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // State and handler are read at click time, not when the listener was built.
        HomeRowAdapter.ViewState viewState = owner.viewState;
        if (viewState != null && viewState.selected) {
            ItemClickHandler handler = owner.tagRowHandler;
            if (handler != null) {
                handler.invoke(item);
            }
        }
    }
}
