/*
 * Handles four screen clicks chosen by kind. Kind 0 restarts from a blitz result popup: it shows a
 * view, disables two others, runs onRestart, and closes the popup. Kind 1 passes a gallery row's
 * type and key to the adapter's favHandler when its view state is selected. Kind 2 moves a daily
 * pack pager back one page and updates an optional title. Any other kind sets a nav bar to the
 * page held in a PageEntry and prints that page.
 */
package app.blitz;

import runtime.PageEntry;
import runtime.Strings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView;

import core.Unit;

import app.selector.fragment.DailyPackPager;

import app.selector.FavHandler;

import functions.Action;

import app.home.rows.GalleryAdapter;
import app.home.rows.HomeRowAdapter;

public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    /**
     * Here owner comes first and kind second, unlike the field order.
     */
    public ScreenClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        Object extra = this.extra;
        Object owner = this.owner;
        // kind selects which of the merged click handlers runs
        switch (this.kind) {
            case 0:
                View root = (View) owner;
                BlitzResultPopup popup = (BlitzResultPopup) extra;
                Strings.checkNotNullParam(popup, "this$0");
                root.findViewById(2131362256).setVisibility(View.VISIBLE);
                // The two views are made unclickable before onRestart runs, so further taps on
                // them do nothing while the popup closes.
                root.findViewById(2131362286).setClickable(false);
                root.findViewById(2131362057).setClickable(false);
                Action<Unit> onRestart = popup.onRestart;
                if (onRestart != null) {
                    onRestart.invoke();
                }
                // The popup is closed even when no restart callback is set.
                app.ui2.DialogView.close(popup);
                return;
            case 1:
                GalleryAdapter adapter = (GalleryAdapter) owner;
                Strings.checkNotNullParam(adapter, "this$0");
                HomeRowAdapter.GalleryRow row = (HomeRowAdapter.GalleryRow) extra;
                Strings.checkNotNullParam(row, "$item");
                HomeRowAdapter.ViewState state = adapter.viewState;
                // Unlike the fixed pair in NavClickListener, the pair sent here comes from the
                // clicked row.
                if (state != null && state.selected) {
                    FavHandler favHandler = adapter.favHandler;
                    if (favHandler != null) {
                        favHandler.invoke(new HomeRowAdapter.IdNamePair(row.type, row.key));
                    }
                }
                return;
            case 2:
                DailyPackPager pager = (DailyPackPager) owner;
                Strings.checkNotNullParam(pager, "this$0");
                int currentPage = pager.getCurrentPage();
                // Page 0 does nothing. From page 3, the recycler moves to index 2 through h0, and
                // the title shows the name of pack 2.
                if (currentPage > 0) {
                    RecyclerView recyclerView = pager.recycler;
                    if (recyclerView != null) {
                        recyclerView.h0(currentPage - 1);
                    }
                    TextView titleView = (TextView) extra;
                    // The title view is optional, but the recycler move above has already happened
                    // whether or not it is present.
                    if (titleView != null) {
                        titleView.setText(pager.packs.get(currentPage - 1).getName());
                    }
                }
                return;
            default:
                int defaultIndex = NavBarView.DEFAULT_INDEX;
                NavBarView navBar = (NavBarView) owner;
                Strings.checkNotNullParam(navBar, "this$0");
                // The target page comes straight from the PageEntry, so this branch can jump to
                // any page rather than only stepping forward.
                int page = ((PageEntry) extra).value;
                String message = "~page:{" + page + "}";
                System.out.println((Object) message);
                navBar.setCurPage(page);
                return;
        }
    }
}
