/*
 * Handles clicks for two kinds of rows, chosen by the kind passed at construction. Kind 0 treats
 * owner as a GalleryAdapter and row as a save row, and passes the row's header to the adapter's
 * save-row handler only while the adapter's view state is selected. Any other kind treats owner as
 * an Activity and row as a DialogHelper, and pops up a menu at the clicked view that lists the
 * helper's tags. The casts happen on each click, so an owner or row that does not match the kind
 * throws ClassCastException.
 */
package app.home.rows;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.minotec.net.puzzleplus.managers.db.entities.Tag;

import java.util.List;

import app.selector.CatsHandler;

import app.packs.DialogHelper;
import packs.PopupMenuItemClickListener;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object row;

    public ActionClickListener(Object owner, int kind, Object row) {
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
                GalleryAdapter adapter = (GalleryAdapter) owner;
                HomeRowAdapter.SaveRow item = (HomeRowAdapter.SaveRow) row;
                HomeRowAdapter.ViewState viewState = adapter.viewState;
                // A null view state counts as not selected, so the click is ignored.
                if (viewState == null || !viewState.selected) {
                    return;
                }
                CatsHandler handler = adapter.saveRowHandler;
                if (handler != null) {
                    handler.invoke(item.header);
                    return;
                }
                return;
            default:
                final Activity activity = (Activity) owner;
                DialogHelper helper = (DialogHelper) row;
                PopupMenu popupMenu = new PopupMenu(activity, view);
                // The item listener gets the same helper whose tag list fills the menu below.
                popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(helper));
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(2131623936, popupMenu.getMenu());
                final Menu menu = popupMenu.getMenu();
                List<Tag> list = helper.tags;
                // With a null tag list the popup is never shown.
                if (list != null) {
                    int i = 0;
                    int size = list.size();
                    while (i < size) {
                        final Tag tag = list.get(i);
                        int next = i + 1;
                        // Group, id and order are all the list index, so an item id maps back to
                        // its tag; for tags x and y the items get ids 0 and 1, titled "#x" and
                        // "#y".
                        menu.add(i, i, i, "#" + tag.getTagDisplay());
                        i = next;
                    }
                    popupMenu.show();
                    return;
                }
                return;
        }
    }
}
