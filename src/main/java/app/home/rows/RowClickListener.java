/*
 * Sends a clicked action row's id and label to the home adapter's first-row handler, wrapped in a
 * new pair, only when the adapter's view state is selected.
 */
package app.home.rows;

import android.view.View;

import app.selector.FavHandler;

public final class RowClickListener implements View.OnClickListener {
    public final HomeRowAdapter owner;
    public final HomeRowAdapter.ActionRow row;

    public RowClickListener(HomeRowAdapter owner, HomeRowAdapter.ActionRow row) {
        this.owner = owner;
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeRowAdapter adapter = this.owner;
        HomeRowAdapter.ActionRow row = this.row;
        HomeRowAdapter.ViewState viewState = adapter.viewState;
        // An unselected state ignores the click.
        if (!viewState.selected) {
            return;
        }
        FavHandler handler = adapter.firstRowHandler;
        if (handler != null) {
            // A fresh pair is built on each click from the row's id and label.
            handler.invoke(new HomeRowAdapter.IdNamePair(row.id, row.label));
        }
    }
}
