/*
 * Sends a click to one of six handlers chosen by kind, casting owner to the type that handler
 * needs. One branch runs an ItemSelectAction. One passes a fixed "~blitz"/"blitz" pair to a
 * gallery adapter's favHandler when its view state is selected. Two run an editor's reload action
 * or a game fragment's back action when set. One moves a nav bar forward one page, and the rest
 * pass the owner to DialogHelper.handleClick.
 */
package app.blitz;

import android.view.View;

import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView;

import app.selector.actions.BackNavigationAction;
import app.selector.actions.ReloadOrSignInAction;

import app.selector.EditorFragment;
import app.selector.FavHandler;
import app.selector.GameFragment;

import app.home.rows.GalleryAdapter;
import app.home.rows.HomeRowAdapter;

import app.packs.DialogHelper;

import runtime.Strings;

public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public NavClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Object owner = this.owner;
        // kind selects which of the merged click handlers runs
        switch (this.kind) {
            case 0:
                ((ItemSelectAction) owner).invoke();
                return;
            case 1:
                GalleryAdapter adapter = (GalleryAdapter) owner;
                Strings.checkNotNullParam(adapter, "this$0");
                HomeRowAdapter.ViewState state = adapter.viewState;
                // Both a view state and its selected flag are needed; a null state counts as not
                // selected.
                if (state != null && state.selected) {
                    FavHandler favHandler = adapter.favHandler;
                    if (favHandler != null) {
                        // The pair is a constant, so every click sends the same id and name,
                        // whatever row was touched.
                        favHandler.invoke(new HomeRowAdapter.IdNamePair("~blitz", "blitz"));
                    }
                }
                return;
            case 2:
                EditorFragment editor = (EditorFragment) owner;
                Strings.checkNotNullParam(editor, "this$0");
                ReloadOrSignInAction action = editor.reloadAction;
                // With no reload action set, the click has no effect.
                if (action != null) {
                    action.invoke();
                }
                return;
            case 3:
                GameFragment game = (GameFragment) owner;
                Strings.checkNotNullParam(game, "this$0");
                BackNavigationAction backAction = game.backAction;
                if (backAction != null) {
                    backAction.invoke();
                }
                return;
            case 4:
                int defaultIndex = NavBarView.DEFAULT_INDEX;
                NavBarView navBar = (NavBarView) owner;
                Strings.checkNotNullParam(navBar, "this$0");
                int page = navBar.curPage;
                // This stops at the last page: with totalPages 5, curPage 3 moves to 4, but
                // curPage 4 stays put.
                if (page < navBar.totalPages - 1) {
                    navBar.setCurPage(page + 1);
                }
                return;
            default:
                DialogHelper.handleClick((DialogHelper) owner);
                return;
        }
    }
}
